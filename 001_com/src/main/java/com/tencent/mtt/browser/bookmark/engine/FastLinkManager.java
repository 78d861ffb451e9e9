package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.mtt.browser.db.BrowserDatabase;

import java.util.ArrayList;
import java.util.List;

/** The quick links of the home page (table fastlink), in the order they were added. */
public class FastLinkManager
{
	public static final int MAX_COUNT = 40;
	private static FastLinkManager sInstance;

	public static synchronized FastLinkManager getInstance() {
		if (sInstance == null)
			sInstance = new FastLinkManager();
		return sInstance;
	}

	SQLiteDatabase db() {
		return BrowserDatabase.open();
	}

	/**
	 * Adds the link at the end. False when the url is empty, already a quick link, or the list is
	 * full. The other arguments tell where the add came from and leave the stored link the same.
	 */
	public synchronized boolean addFastLink(String url, String title, boolean fromPush, boolean showToast, boolean notify) {
		if (TextUtils.isEmpty(url) || contains(url))
			return false;
		List<BookmarkItem> links = getFastLinks();
		if (links.size() >= MAX_COUNT)
			return false;
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("title", TextUtils.isEmpty(title) ? url : title);
		v.put("order_index", links.size());
		v.put("created", System.currentTimeMillis());
		return db().insert(BrowserDatabase.TABLE_FASTLINK, null, v) != -1;
	}

	public boolean contains(String url) {
		Cursor c = db().query(BrowserDatabase.TABLE_FASTLINK, new String[] { "id" }, "url=?", new String[] { url }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public List<BookmarkItem> getFastLinks() {
		List<BookmarkItem> list = new ArrayList<BookmarkItem>();
		Cursor c = db().query(BrowserDatabase.TABLE_FASTLINK, null, null, null, null, null, "order_index ASC");
		try {
			while (c.moveToNext()) {
				BookmarkItem item = new BookmarkItem(c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("url")));
				item.index = c.getInt(c.getColumnIndexOrThrow("order_index"));
				item.inFastLink = true;
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
