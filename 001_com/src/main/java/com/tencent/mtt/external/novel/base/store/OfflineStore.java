package com.tencent.mtt.external.novel.base.store;

import android.content.Context;
import android.content.SharedPreferences;

/** The offline state of a module's books, kept in its preferences. */
public class OfflineStore {
	final SharedPreferences prefs;

	public OfflineStore(Context context, int appType) {
		prefs = context.getSharedPreferences("novel_offline_" + appType, Context.MODE_PRIVATE);
	}

	/** The book's offline state, or null when it was never downloaded. */
	public OfflineInfo getOfflineInfo(String bookId) {
		if (!prefs.contains(bookId))
			return null;
		OfflineInfo info = new OfflineInfo(bookId, prefs.getInt(bookId, 0));
		info.progress = prefs.getInt(bookId + "#p", 0);
		return info;
	}

	public void setOfflineInfo(OfflineInfo info) {
		prefs.edit().putInt(info.bookId, info.state).putInt(info.bookId + "#p", info.progress).apply();
	}

	public void remove(String bookId) {
		prefs.edit().remove(bookId).remove(bookId + "#p").apply();
	}
}
