package com.tencent.mtt.external.novel.afterread;

import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.external.novel.engine.NovelDataManager;

/** Follows the shelf's cloud sync for the shelf page: whether one runs and when data changed. */
public class SyncHelper implements Handler.Callback {
	final NovelShelfPage page;
	long lastDataChange = 0;

	SyncHelper(NovelShelfPage page) {
		this.page = page;
	}

	public static SyncHelper create(NovelShelfPage page) {
		return new SyncHelper(page);
	}

	/** Whether the shelf of the page's content provider is being synced. */
	public boolean isSyncing() {
		return NovelDataManager.getInstance().isSyncing(page.getUserCpId());
	}

	/** The shelf's books were shown again. */
	public void onDataChanged() {
		lastDataChange = System.currentTimeMillis();
	}

	/** The page left the screen; nothing waits for it. */
	public void onDeactive() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
