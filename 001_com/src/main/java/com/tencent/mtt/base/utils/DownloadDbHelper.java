package com.tencent.mtt.base.utils;

import android.net.Uri;

import com.tencent.mtt.browser.download.DownloadTask2;

/** Hooks and helpers of the download table. */
public class DownloadDbHelper
{
	/** Told when a row of the download table is deleted. */
	public interface Listener
	{
		void onTaskDeleted(DownloadTask2 task);
	}

	public static Listener listener;

	/** The row id at the end of a content uri, or -1. */
	public static int parseId(Uri uri) {
		if (uri == null)
			return -1;
		try {
			return Integer.parseInt(uri.getLastPathSegment());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
