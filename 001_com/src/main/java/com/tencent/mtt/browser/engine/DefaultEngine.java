/*
 * Carries out the page operations on whatever tab window is current, looking it up through
 * TabWindowManager on each call. Before the window manager exists, the lookups give null: actions
 * do nothing and queries fall back. Width falls back to the display width, height to the screen
 * height, content height to the view height, and scroll to 0. Progress, the padding flags and the
 * gesture pause are only stored here.
 */
package com.tencent.mtt.browser.engine;

import android.graphics.Point;

import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.uifw2.base.ui.widget.ContentView;

/**
 * The page operations of BrowserEngine2.getEngine, done on the current tab window. Before the tab
 * container exists there is no page: the operations do nothing and the sizes are the screen's.
 */
public class DefaultEngine implements EngineCallback {
	protected int progress = 0;
	protected boolean gesturesPaused = false;
	protected boolean paddingTop = false;
	protected boolean paddingBottom = false;

	protected MainFrame currentWindow() {
		// getInstance is reached only after isCreated, so no call here creates the window manager
		// early.
		return TabWindowManager.isCreated() ? TabWindowManager.getInstance().getCurrentWindow() : null;
	}

	protected X5WebView currentWebView() {
		MainFrame w = currentWindow();
		// Only an X5WebView page counts. Any other page kind gives null, so isLoading is false,
		// the scroll is 0 and the content height falls back to getHeight.
		return w != null && w.getWebPage() instanceof X5WebView ? (X5WebView) w.getWebPage() : null;
	}

	protected TabContainer container() {
		return TabWindowManager.isCreated() ? TabWindowManager.getInstance().getTabContainer() : null;
	}

	@Override
	public void setProgress(int progress) {
		// Only stored; getProgress returns the last value set, 0 until then.
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	/** position 2 opens a new window, any other the current one. */
	@Override
	public void loadUrl(String url, byte openType, int position) {
		// Example: position 2 gives request type 2, a new window; positions 0, 1 or 3 give type 1,
		// the current window.
		new OpenRequest(url).setOpenType(openType).setRequestType(position == 2 ? 2 : 1).open();
	}

	@Override
	public void setLayoutFlags(boolean paddingTop, boolean paddingButtom, boolean reverseLandscape,
			boolean reversePortrait) {
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingButtom;
		// The flags are only stored here; the container, when it exists, is asked to lay out again
		// so the change can take effect.
		TabContainer c = container();
		if (c != null) {
			c.requestLayout();
		}
	}

	@Override
	public boolean isLoading() {
		X5WebView w = currentWebView();
		return w != null && w.isLoading();
	}

	@Override
	public void onResume() {
		MainFrame w = currentWindow();
		if (w != null) {
			w.resume();
		}
	}

	@Override
	public void onPause() {
		MainFrame w = currentWindow();
		if (w != null) {
			w.pause();
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public String getUrl() {
		MainFrame w = currentWindow();
		return w != null ? w.getUrl() : null;
	}

	@Override
	public int getWidth() {
		TabContainer c = container();
		// A container that has not been laid out yet reports width 0, so the display's pixel width
		// is used instead. For example, 0 becomes widthPixels, such as 1080.
		return c != null && c.getWidth() > 0 ? c.getWidth()
				: com.tencent.mtt.AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getHeight() {
		TabContainer c = container();
		// Likewise, a height of 0 before layout falls back to the screen height from
		// ScreenMetrics.
		return c != null && c.getHeight() > 0 ? c.getHeight() : getScreenHeight();
	}

	@Override
	public int getScrollY() {
		X5WebView w = currentWebView();
		return w != null ? w.getPageScrollY() : 0;
	}

	@Override
	public void reload() {
		MainFrame w = currentWindow();
		if (w != null) {
			w.reload();
		}
	}

	@Override
	public void stopLoading() {
		MainFrame w = currentWindow();
		if (w != null) {
			w.stop();
		}
	}

	/** The pages are not content views of the UI framework. */
	@Override
	public ContentView getContentView() {
		return null;
	}

	@Override
	public Point getContentSize() {
		// Without an X5 page the content height equals getHeight, so the size is the container's
		// or the screen's.
		return new Point(getWidth(), getContentHeight());
	}

	/** Event 8: the screen turned; the container lays its windows out again. */
	@Override
	public void dispatchEvent(int event) {
		TabContainer c = container();
		// Any event other than 8 is ignored.
		if (c != null && event == 8) {
			c.requestLayout();
		}
	}

	@Override
	public int getContentHeight() {
		X5WebView w = currentWebView();
		return w != null ? w.getPageContentHeight() : getHeight();
	}

	@Override
	public int getScreenHeight() {
		return ScreenMetrics.getScreenHeight();
	}

	@Override
	public boolean isStatusBarVisible() {
		return ScreenMetrics.isStatusBarVisible(null);
	}

	@Override
	public boolean isReady() {
		// Ready means the tab container exists, even if no window is current yet.
		return container() != null;
	}

	@Override
	public void pauseGestures() {
		// Only recorded; isGesturePaused reports it, and resumeGestures clears it.
		gesturesPaused = true;
	}

	@Override
	public void resumeGestures() {
		gesturesPaused = false;
	}

	public boolean isGesturePaused() {
		return gesturesPaused;
	}
}
