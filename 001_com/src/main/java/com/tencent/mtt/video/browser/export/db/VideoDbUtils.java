/*
 * Maps the cursor's current row to an H5VideoEpisodeInfo by column name. Each helper looks its
 * column up and falls back to the field's initial value.
 */
package com.tencent.mtt.video.browser.export.db;

import android.database.Cursor;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

/** Reads the video part's episode rows; a column the cursor lacks leaves its field at the default. */
public class VideoDbUtils {
	public static H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor c) {
		// Returns null when there is no cursor or the cursor is not on a row.
		if (c == null || c.isBeforeFirst() || c.isAfterLast()) {
			return null;
		}
		H5VideoEpisodeInfo info = new H5VideoEpisodeInfo();
		info.mDramaType = getInt(c, "drama_type", info.mDramaType);
		info.mDramaName = getString(c, "drama_name", info.mDramaName);
		info.mTitle = getString(c, "title", info.mTitle);
		info.mSubId = getInt(c, "sub_id", info.mSubId);
		info.mVideoId = getString(c, "video_id", info.mVideoId);
		info.mVideoUrl = getString(c, "video_url", info.mVideoUrl);
		info.mWebUrl = getString(c, "web_url", info.mWebUrl);
		info.mClarity = getInt(c, "clarity", info.mClarity);
		// A missing or NULL task_id keeps the initial -1.
		info.mTaskId = getInt(c, "task_id", info.mTaskId);
		return info;
	}

	static int getInt(Cursor c, String column, int def) {
		int i = c.getColumnIndex(column);
		// An index of -1 (no such column) or an SQL NULL gives def.
		return i < 0 || c.isNull(i) ? def : c.getInt(i);
	}

	static String getString(Cursor c, String column, String def) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? def : c.getString(i);
	}
}
