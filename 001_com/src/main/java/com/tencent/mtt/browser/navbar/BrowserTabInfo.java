package com.tencent.mtt.browser.navbar;

import com.tencent.mtt.browser.danger.UnsafePageRegistry;
import com.tencent.mtt.browser.layer.BrowserPage;
import com.tencent.mtt.browser.layer.MainFrame;

/**
 * What the address bar and the toolbar show of a tab: its address, its state flags (1: a safety
 * check is asked for), how far the page content is pushed down under the bar, and where back and
 * forward lead in the tab's window.
 */
public class BrowserTabInfo {
	private final MainFrame window;

	public BrowserTabInfo(MainFrame window) {
		this.window = window;
	}

	public MainFrame getWindow() {
		return window;
	}

	public BrowserPage getCurrentPage() {
		return window;
	}

	public boolean canGoBack() {
		return window != null && window.canGoBack();
	}

	/** The page has history of its own before it (back does not lead home). */
	public boolean hasBackHistory() {
		return window != null && window.getX5WebView() != null && !window.isHomeShowing()
				&& window.getX5WebView().canGoBack();
	}

	public boolean canGoForward() {
		return window != null && window.canGoForward();
	}

	/** Home shows, and forward leads back to the page left. */
	public boolean isForwardToHome() {
		return window != null && window.isHomeShowing() && window.canGoForward();
	}

	public String url;
	public String title;
	private int flags = 0;
	private int contentOffset = 0;
	private long updateTime = 0;

	public void addFlag(int flag) {
		flags |= flag;
	}

	public void removeFlag(int flag) {
		flags &= ~flag;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) == flag;
	}

	public boolean needSecurityCheck() {
		return hasFlag(1);
	}

	/** The web engine's security verdict for the tab's page, or null. */
	public UnsafePageRegistry.SecurityResult getSecurityResult() {
		return UnsafePageRegistry.getInstance().getSecurityResult(url);
	}

	public void setContentOffset(int offset) {
		this.contentOffset = offset;
	}

	public int getContentOffset() {
		return contentOffset;
	}

	/** The tab was shown again: its state is current from now. */
	public void update() {
		updateTime = System.currentTimeMillis();
		if (window != null) {
			url = window.getUrl();
			title = window.getTitle();
		}
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
