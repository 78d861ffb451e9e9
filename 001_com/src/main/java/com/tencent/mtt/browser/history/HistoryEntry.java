package com.tencent.mtt.browser.history;

import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;

/** A page load waiting to be recorded in the history, with the kind of load it was. */
public class HistoryEntry extends BookmarkItem
{
	public final int type;

	public HistoryEntry(int type, String url) {
		super(null, url);
		this.type = type;
	}
}
