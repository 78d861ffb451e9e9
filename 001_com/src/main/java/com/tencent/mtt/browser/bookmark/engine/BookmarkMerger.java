package com.tencent.mtt.browser.bookmark.engine;

import java.util.List;

/** Finds the local bookmarks the server list lacks. */
public class BookmarkMerger
{
	/** Adds to merges each local bookmark (not folder) whose url is in no server bookmark. */
	public static void merge(List<BookmarkItem> local, List<BookmarkItem> server, List<BookmarkItem> merges) {
		if (local == null)
			return;
		for (BookmarkItem item : local) {
			if (item.isFolder())
				continue;
			boolean found = false;
			if (server != null)
				for (BookmarkItem s : server)
					if (item.sameUrl(s)) {
						found = true;
						break;
					}
			if (!found)
				merges.add(item);
		}
	}
}
