package com.tencent.mtt.browser.layer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A layer (fragment) of a QbActivityBase: a view with a level, and the first chance at the
 * activity's keys, touches and intents. This base consumes nothing.
 */
public class BaseLayer {
	protected View rootView;
	protected int level = 0;
	protected Activity activity;

	public View getView() {
		return rootView;
	}

	public void setRootView(View view) {
		this.rootView = view;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void onAttached(Activity activity) {
		this.activity = activity;
	}

	public boolean handleKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean handleTouchEvent(MotionEvent ev) {
		return false;
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onNewIntentExtras(Bundle extras) {
	}

	public void refresh() {
		if (rootView != null) {
			rootView.invalidate();
		}
	}

	public boolean onSearchRequested() {
		return false;
	}

	public void setWindowFocus(boolean hasFocus) {
	}
}
