package com.tencent.mtt.browser.history;

import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest history entries held in memory, newest first, with the additions not yet written to
 * the table (getPending hands them over for writing).
 */
public class DbHistoryStore
{
	final List<BookmarkItem> items = new ArrayList<BookmarkItem>();
	final List<BookmarkItem> pending = new ArrayList<BookmarkItem>();

	static int indexOf(List<BookmarkItem> list, BookmarkItem item) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).sameUrl(item))
				return i;
		return -1;
	}

	public synchronized void clear() {
		items.clear();
	}

	public synchronized void load(List<BookmarkItem> latest) {
		if (latest != null)
			for (BookmarkItem item : latest)
				if (indexOf(items, item) < 0)
					items.add(item);
	}

	/**
	 * Puts the entry first (its older copy goes) and queues it for writing; it counts the visits of
	 * its url, those of the older copy (or of the stored row) and this one.
	 */
	public synchronized void add(BookmarkItem item) {
		int i = indexOf(items, item);
		BookmarkItem older = i >= 0 ? items.remove(i) : new MemoryHistoryStore().find(item);
		item.visitCount = older == null ? 1 : older.visitCount + 1;
		items.add(0, item);
		i = indexOf(pending, item);
		if (i >= 0)
			pending.remove(i);
		pending.add(item);
	}

	public synchronized void update(BookmarkItem item) {
		int i = indexOf(items, item);
		if (i >= 0)
			items.set(i, item);
		i = indexOf(pending, item);
		if (i >= 0)
			pending.set(i, item);
		else
			pending.add(item);
	}

	public synchronized void remove(BookmarkItem item) {
		int i = indexOf(items, item);
		if (i >= 0)
			items.remove(i);
		i = indexOf(pending, item);
		if (i >= 0)
			pending.remove(i);
	}

	public void removeUrl(BookmarkItem item) {
		remove(item);
	}

	public synchronized boolean contains(BookmarkItem item) {
		return indexOf(items, item) >= 0;
	}

	public synchronized List<BookmarkItem> query(int offset, int count) {
		int from = Math.min(Math.max(offset, 0), items.size());
		int to = Math.min(from + Math.max(count, 0), items.size());
		return new ArrayList<BookmarkItem>(items.subList(from, to));
	}

	/** The queued additions, oldest first; the queue is empty afterwards. */
	public synchronized List<BookmarkItem> getPending() {
		List<BookmarkItem> list = new ArrayList<BookmarkItem>(pending);
		pending.clear();
		return list;
	}
}
