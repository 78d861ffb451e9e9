package com.tencent.mtt.browser.multiwindow;

import java.util.ArrayList;

/**
 * The multi-window view as the pages shown in it see it: listeners told when the window
 * thumbnails are to be drawn again, and the bitmap format of those thumbnails.
 */
public class MultiWindowManager {
	/** Thumbnails are ARGB_8888 when true, else RGB_565. */
	public static boolean sUseArgb8888 = true;
	private static MultiWindowManager sInstance;
	private final ArrayList<MultiWindowListener> listeners = new ArrayList<MultiWindowListener>();

	/** A page that shows in the multi-window view. */
	public interface MultiWindowListener {
	}

	/** Told to draw the thumbnails again. */
	public interface RefreshListener extends MultiWindowListener {
		void onMultiWindowRefresh();
	}

	public static synchronized MultiWindowManager getInstance() {
		if (sInstance == null)
			sInstance = new MultiWindowManager();
		return sInstance;
	}

	public synchronized void addListener(MultiWindowListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(MultiWindowListener listener) {
		listeners.remove(listener);
	}

	/** Asks the views that draw thumbnails to draw them again (after a skin change). */
	public void refresh() {
		ArrayList<MultiWindowListener> copy;
		synchronized (this) {
			copy = new ArrayList<MultiWindowListener>(listeners);
		}
		for (MultiWindowListener l : copy) {
			if (l instanceof RefreshListener)
				((RefreshListener) l).onMultiWindowRefresh();
		}
	}
}
