package com.tencent.mtt.browser.bookmark.engine;

import android.text.TextUtils;

/**
 * A bookmark, a bookmark folder or a history entry: the fields the bookmark tables, the history
 * tables and their views share.
 */
public class BookmarkItem
{
	public static final int FOLDER_TYPE_NONE = 0;
	public static final int FOLDER_TYPE_FOLDER = 1;
	public static final int ROOT_UUID = 0;

	public int id = 0;
	public int uuid = 0;
	public int parentId = ROOT_UUID;
	public String title;
	public String url;
	public String favicon;
	public long time = 0;
	public int index = 0;
	public int orderIndex = -1;
	public int folderType = FOLDER_TYPE_NONE;
	public boolean isBookmark = true;
	public boolean inFastLink = false;
	public int iconRes = 0;
	public String syncId;
	public String syncKey;
	public int syncFlag = 0;
	public boolean flagged = false;
	public String data;
	public int entryType = 0;
	public int visitCount = 0;
	public boolean deleted = false;

	public BookmarkItem() {
	}

	public BookmarkItem(String title, String url) {
		this(title, url, null);
	}

	public BookmarkItem(String title, String url, String favicon) {
		this.title = title;
		this.url = url;
		this.favicon = favicon;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFolder() {
		return folderType != FOLDER_TYPE_NONE;
	}

	/** The folder above all others; it has no parent of its own. */
	public boolean isRootFolder() {
		return isFolder() && uuid == ROOT_UUID;
	}

	/** Items with the same url (ignoring case) stand for the same page. */
	public boolean sameUrl(BookmarkItem other) {
		return other != null && !TextUtils.isEmpty(url) && url.equalsIgnoreCase(other.url);
	}
}
