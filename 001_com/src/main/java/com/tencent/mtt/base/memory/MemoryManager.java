package com.tencent.mtt.base.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.mtt.AppContext;

import java.util.ArrayList;

/**
 * Frees memory when the app runs short: registered release tasks run (caches, pooled pages) and
 * the collector is asked to run. MemoryUtils is this class.
 */
public class MemoryManager {
	private static final MemoryManager sInstance = new MemoryManager();
	private final ArrayList<Runnable> releasers = new ArrayList<Runnable>();

	public static MemoryManager getInstance() {
		return sInstance;
	}

	/** Work that frees memory (a cache clear) run on each release. */
	public synchronized void addReleaser(Runnable r) {
		if (r != null && !releasers.contains(r)) {
			releasers.add(r);
		}
	}

	public void releaseMemory() {
		ArrayList<Runnable> list;
		synchronized (this) {
			list = new ArrayList<Runnable>(releasers);
		}
		for (Runnable r : list) {
			r.run();
		}
		System.gc();
	}

	public void release() {
		releaseMemory();
	}

	public void onOutOfMemory(Throwable e) {
		releaseMemory();
	}

	/** The proportional set size (KB) above which pages are recycled: half the app's memory class. */
	public int getPssThreshold() {
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int mb = am != null ? am.getMemoryClass() : 64;
		return mb * 1024 / 2;
	}
}
