package com.tencent.mtt.external.novel.base.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.browser.setting.prefs.MediaPrefs;

/** The reading page's switches of a novel module, kept in its preferences. */
public class NovelPreferences {
	final SharedPreferences prefs;
	final int appType;

	public NovelPreferences(Context context, int appType) {
		this.appType = appType;
		prefs = context.getSharedPreferences("novel_prefs_" + appType, Context.MODE_PRIVATE);
	}

	/** 1 portrait, else landscape: the browser's novel orientation setting. */
	public int getOrientation() {
		return MediaPrefs.getInstance().getNovelOrientation(appType);
	}

	public boolean shouldShowTouchGuide() {
		return prefs.getBoolean("touch_guide", true);
	}

	public void setShowTouchGuide(boolean show) {
		prefs.edit().putBoolean("touch_guide", show).apply();
	}

	/** Taps on either side turn forward. */
	public boolean isFullScreenPageTurn() {
		return prefs.getBoolean("full_screen_turn", false);
	}

	public boolean isBookmarkEnabled() {
		return prefs.getBoolean("bookmark_enabled", true);
	}

	public boolean isVolumeKeyPageTurn() {
		return prefs.getBoolean("volume_key_turn", false);
	}

	public void setVolumeKeyPageTurn(boolean turn) {
		prefs.edit().putBoolean("volume_key_turn", turn).apply();
	}

	/** True until the browser's volume-key setting was copied once. */
	public boolean needSyncVolumeKey() {
		return prefs.getBoolean("sync_volume_key", true);
	}

	public void setNeedSyncVolumeKey(boolean need) {
		prefs.edit().putBoolean("sync_volume_key", need).apply();
	}

	public boolean isUserDiscussShown() {
		return prefs.getBoolean("user_discuss", false);
	}

	/** Notes a bookmark at a chapter of a book. */
	public void addBookmark(String bookId, int serialId) {
		java.util.Set<String> marks = new java.util.HashSet<String>(prefs.getStringSet("bookmarks_" + bookId, new java.util.HashSet<String>()));
		marks.add(String.valueOf(serialId));
		prefs.edit().putStringSet("bookmarks_" + bookId, marks).apply();
	}

	/** The clock and battery line under the text is hidden. */
	public boolean isTipHidden() {
		return prefs.getBoolean("tip_hidden", false);
	}
}
