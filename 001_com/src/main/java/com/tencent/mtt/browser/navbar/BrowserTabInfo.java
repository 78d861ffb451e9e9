package com.tencent.mtt.browser.navbar;

/**
 * What the address bar shows of a tab: its address, its state flags (1: a safety check is asked
 * for) and how far the page content is pushed down under the bar.
 */
public class BrowserTabInfo {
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

	public void setContentOffset(int offset) {
		this.contentOffset = offset;
	}

	public int getContentOffset() {
		return contentOffset;
	}

	/** The tab was shown again: its state is current from now. */
	public void update() {
		updateTime = System.currentTimeMillis();
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
