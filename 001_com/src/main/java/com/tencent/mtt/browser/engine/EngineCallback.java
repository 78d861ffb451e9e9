/*
 * Contract for the page engine that BrowserEngine2 holds and hands out through getEngine. It
 * covers loading, reloading and stopping URLs, progress and layout flags, the resume, pause and
 * destroy lifecycle, content and screen measurements, event dispatch, and pausing or resuming
 * gestures.
 */
package com.tencent.mtt.browser.engine;

import android.graphics.Point;

import com.tencent.mtt.uifw2.base.ui.widget.ContentView;

public interface EngineCallback {

	public abstract void setProgress(int progress);

	public abstract void loadUrl(String url, byte openType, int position);

	public abstract void setLayoutFlags(boolean paddingTop,
			boolean paddingButtom, boolean reverseLandscape,
			boolean reversePortrait);

	public abstract boolean isLoading();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestroy();

	public abstract String getUrl();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getScrollY();

	public abstract void reload();

	public abstract void stopLoading();

	public abstract ContentView getContentView();

	public abstract Point getContentSize();

	public abstract void dispatchEvent(int event);

	public abstract int getContentHeight();

	public abstract int getScreenHeight();

	public abstract boolean isStatusBarVisible();

	public abstract boolean isReady();

	public abstract void pauseGestures();

	public abstract void resumeGestures();

}
