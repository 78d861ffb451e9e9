/*
 * Declares the lifecycle, input and window callbacks that a novel module receives from the proxy
 * activity. Each activity callback also passes the QbActivityBase it concerns. Every method here
 * also appears on INovelInterface, which returns an implementation of this interface from
 * getActivityInterface.
 */
package com.tencent.mtt.external.novel.inhost;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.QbActivityBase;

/** The activity side of a novel module: gets every lifecycle call of the novel proxy activity. */
public interface INovelActivityInterface {
	/**
	 * Like Activity.onCreate, this gets the saved state bundle, which is null on a fresh start.
	 */
	void onCreate(Bundle savedInstanceState, QbActivityBase activity);

	void onStart(boolean applyDialogTheme, QbActivityBase activity);

	void onRestart(QbActivityBase activity);

	void onResume(QbActivityBase activity);

	void onPause(QbActivityBase activity);

	void onStop(boolean flag, QbActivityBase activity);

	void onDestroy(QbActivityBase activity);

	void beforFinish(boolean flag, boolean flag2, QbActivityBase activity);

	void afterFinish(boolean flag, boolean flag2, QbActivityBase activity);

	void back(boolean flag, QbActivityBase activity);

	/**
	 * The result tells the caller whether the module consumed the key event, as with
	 * Activity.dispatchKeyEvent.
	 */
	boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity);

	/**
	 * This returns void, so unlike Activity.dispatchTouchEvent the module cannot report a consumed
	 * touch through this call.
	 */
	void dispatchTouchEvent(MotionEvent event, QbActivityBase activity);

	/**
	 * Returns true when the module handled the touch, as with Activity.onTouchEvent.
	 */
	boolean onTouchEvent(MotionEvent event, QbActivityBase activity);

	boolean onKeyDown(int keyCode, KeyEvent event, QbActivityBase activity);

	boolean onKeyUp(int keyCode, KeyEvent event, QbActivityBase activity);

	View getNovelContainer();

	void onActivityResult(int requestCode, int resultCode, Intent data, QbActivityBase activity);

	void onAttachedToWindow(QbActivityBase activity);

	void onDetachedFromWindow(QbActivityBase activity);

	void onChanged(Window window, int action, QbActivityBase activity);

	void onConfigurationChanged(Configuration newConfig, QbActivityBase activity);

	void onHiddenInputMethod(QbActivityBase activity);

	void onShowInputMethod(QbActivityBase activity);

	/**
	 * New width and height come first, then the old ones, in the order of View.onSizeChanged.
	 */
	void onInputMethodViewSizeChange(int w, int h, int oldw, int oldh, QbActivityBase activity);

	void onSwitchSkin(QbActivityBase activity);

	void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity);

	void openContentPage(Bundle b);

	boolean setRequestedOrientation(int orientation, QbActivityBase activity);
}
