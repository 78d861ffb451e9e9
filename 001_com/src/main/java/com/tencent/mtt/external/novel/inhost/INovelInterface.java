package com.tencent.mtt.external.novel.inhost;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.browser.webview.BrowserWebViewClient;
import com.tencent.mtt.browser.module.IModuleImpl;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Map;

/**
 * The entry of one novel module (novel.jar, app type 0; novel_zone.jar, app type 1), driven by
 * the host's novel proxy activity.
 */
public interface INovelInterface extends IModuleImpl {
	int appType();

	ContainerPage createNovelContainer(BrowserWebViewClient base);

	INovelActivityInterface getActivityInterface();

	View getNovelContainer();

	void openContentPage(Bundle b);

	void onCreate(Bundle savedInstanceState, QbActivityBase activity);

	void onStart(boolean applyDialogTheme, QbActivityBase activity);

	void onRestart(QbActivityBase activity);

	void onResume(QbActivityBase activity);

	void onPause(QbActivityBase activity);

	void onStop(boolean flag, QbActivityBase activity);

	void onDestroy(QbActivityBase activity);

	void onFinish(QbActivityBase activity);

	void beforFinish(boolean flag, boolean flag2, QbActivityBase activity);

	void afterFinish(boolean flag, boolean flag2, QbActivityBase activity);

	void back(boolean flag, QbActivityBase activity);

	boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity);

	void dispatchTouchEvent(MotionEvent event, QbActivityBase activity);

	boolean onTouchEvent(MotionEvent event, QbActivityBase activity);

	boolean onKeyDown(int keyCode, KeyEvent event, QbActivityBase activity);

	boolean onKeyUp(int keyCode, KeyEvent event, QbActivityBase activity);

	void onActivityResult(int requestCode, int resultCode, Intent data, QbActivityBase activity);

	void onAttachedToWindow(QbActivityBase activity);

	void onDetachedFromWindow(QbActivityBase activity);

	void onChanged(Window window, int action, QbActivityBase activity);

	void onConfigurationChanged(Configuration newConfig, QbActivityBase activity);

	void onHiddenInputMethod(QbActivityBase activity);

	void onShowInputMethod(QbActivityBase activity);

	void onInputMethodViewSizeChange(int w, int h, int oldw, int oldh, QbActivityBase activity);

	void onSwitchSkin(QbActivityBase activity);

	void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity);

	boolean setRequestedOrientation(int orientation, QbActivityBase activity);

	/** Stops restoring the reading page the module would reopen after a restart. */
	void cancelRecover();

	/** Deletes the module's temporary files (manage-space and clear-data pages). */
	void clearTmpFiles();

	/** Browser window id to the title of the novel page it shows. */
	Map<Integer, String> getWindowToNovelTitle();

	/** Browser window id to the id of the book it shows. */
	Map<Integer, String> getWindowToNovelID();

	/** Brings the novel page of a window to the front; false if the module has none to show. */
	boolean switchToNovel(int windowId);

	void startNovelContentActivityAtOnce(int windowId);

	int jsEx_ReqBrowser(String json, String extFlag, String method, IX5WebView webview, int ucallbackId);

	void jsEx_LoginSuccess(IX5WebView webview, int ucallbackId);

	void jsEx_LoginFailed(int reason, String msg, IX5WebView webview, int ucallbackId);
}
