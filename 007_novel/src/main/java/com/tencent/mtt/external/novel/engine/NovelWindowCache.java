package com.tencent.mtt.external.novel.engine;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.base.ui.TipsToast;

import java.util.HashMap;
import java.util.Map;

/**
 * What the reading pages keep per browser window: the page snapshot shown in the multi-window
 * view (one per window, with its orientation) and the bundle that reopens the book there, and per
 * book how often the exit dialog was shown.
 */
public class NovelWindowCache {
	private static NovelWindowCache sInstance;
	public final Map<Integer, Bundle> snapshotBundles = new HashMap<Integer, Bundle>();
	public final Map<String, Integer> exitDialogCounts = new HashMap<String, Integer>();
	final Map<Integer, Snapshot> snapshots = new HashMap<Integer, Snapshot>();

	static class Snapshot {
		Bitmap bitmap;
		boolean portrait;
		String bookId;
		String title;
	}

	public static synchronized NovelWindowCache getInstance() {
		if (sInstance == null)
			sInstance = new NovelWindowCache();
		return sInstance;
	}

	/** The window's snapshot; with anyOrientation false only one taken in that orientation. */
	public synchronized Bitmap getSnapshot(int windowId, boolean portrait, boolean anyOrientation) {
		Snapshot s = snapshots.get(windowId);
		if (s == null || (!anyOrientation && s.portrait != portrait))
			return null;
		return s.bitmap;
	}

	public synchronized void saveSnapshot(int windowId, Bitmap bitmap, String bookId, String title, boolean portrait) {
		if (bitmap == null)
			return;
		Snapshot s = new Snapshot();
		s.bitmap = bitmap;
		s.portrait = portrait;
		s.bookId = bookId;
		s.title = title;
		snapshots.put(windowId, s);
	}

	/** Tells that a book went to the shelf (args: the shelf's provider). */
	public void showShelfTip(Object anchor, String title, String message, Bundle args) {
		TipsToast.show(title + "\n" + message, 0);
	}
}
