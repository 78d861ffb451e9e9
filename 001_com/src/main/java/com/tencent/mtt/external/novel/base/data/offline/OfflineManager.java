package com.tencent.mtt.external.novel.base.data.offline;

import android.os.Bundle;

import com.tencent.mtt.external.novel.base.store.OfflineInfo;
import com.tencent.mtt.external.novel.base.store.OfflineStore;

import java.util.ArrayList;

/**
 * Opens books for reading and keeps their offline state: listeners hear when a book's state
 * changes.
 */
public class OfflineManager {
	/** What opens pages by id (a novel page controller). */
	public interface PageHost {
		boolean openPage(int pageId, Bundle args, boolean anim);
	}

	/** The page that shows a book's text. */
	public static final int PAGE_CONTENT = 20;

	final OfflineStore store;
	private final ArrayList<OfflineDialog.OfflineListener> listeners = new ArrayList<OfflineDialog.OfflineListener>();

	public OfflineManager(OfflineStore store) {
		this.store = store;
	}

	public synchronized void addListener(OfflineDialog.OfflineListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(OfflineDialog.OfflineListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens the reading page of the book (url: its web address if any) in the container;
	 * fromWhere, openType and cpId go to the page as its open arguments.
	 */
	public void openBook(String bookId, String url, int fromWhere, int openType, boolean anim, PageHost host, int cpId) {
		Bundle bundle = new Bundle();
		bundle.putString("book_id", bookId);
		bundle.putString("book_url", url);
		bundle.putInt("book_from_where_type", fromWhere);
		bundle.putInt("book_open_type", openType);
		bundle.putInt("book_user_cp_id", cpId);
		host.openPage(PAGE_CONTENT, bundle, anim);
	}

	/** Records a book's new offline state and tells the listeners. */
	public void setState(String bookId, int state, int progress) {
		OfflineInfo info = new OfflineInfo(bookId, state);
		info.progress = progress;
		store.setOfflineInfo(info);
		ArrayList<OfflineDialog.OfflineListener> copy;
		synchronized (this) {
			copy = new ArrayList<OfflineDialog.OfflineListener>(listeners);
		}
		for (OfflineDialog.OfflineListener l : copy)
			l.onOfflineRefresh(bookId);
	}
}
