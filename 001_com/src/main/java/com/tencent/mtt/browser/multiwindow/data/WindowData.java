package com.tencent.mtt.browser.multiwindow.data;

/**
 * A tab window as the window switcher shows it.
 * contentType: 0 the home page, 1 a web page.
 */
public class WindowData {
	public int windowId;
	public String title;
	public String url;
	public int contentType;
	public boolean isCurrent;
	public boolean isIncognito;
	public boolean isLaunchItem;
	public boolean fromScroll;

	public WindowData(int windowId) {
		this.windowId = windowId;
	}
}
