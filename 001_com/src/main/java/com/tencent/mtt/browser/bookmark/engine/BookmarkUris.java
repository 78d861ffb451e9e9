/*
 * Builds every provider address from the single AUTHORITY, so changing it moves all bookmark
 * addresses at once.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.net.Uri;

/** The addresses of the bookmark provider. */
public class BookmarkUris
{
	public static final String AUTHORITY = "com.tencent.mttkankan.bookmark";
	public static final Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/bookmark");
	public static final Uri BATCH_MERGE_URI = Uri.parse("content://" + AUTHORITY + "/batch_merge");
}
