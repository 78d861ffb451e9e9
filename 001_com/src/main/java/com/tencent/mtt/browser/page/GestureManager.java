package com.tencent.mtt.browser.page;

import android.view.View;
import android.view.Window;

import com.tencent.mtt.browser.engine.BrowserEngine2;

import java.util.WeakHashMap;

/**
 * The page gestures (swiping back and forward between pages): a view that handles swipes itself
 * (a reader, a scanner) switches them off for itself while it shows.
 * Flags are bits of the gestures switched off (16384: horizontal swipes).
 */
public class GestureManager {
	private static GestureManager sInstance;
	private final WeakHashMap<View, Integer> disabled = new WeakHashMap<View, Integer>();

	public static synchronized GestureManager getInstance() {
		if (sInstance == null) {
			sInstance = new GestureManager();
		}
		return sInstance;
	}

	public synchronized void disableGesture(View view, int flags) {
		Integer old = disabled.get(view);
		disabled.put(view, (old == null ? 0 : old) | flags);
	}

	public synchronized void enableGesture(View view, int flags) {
		Integer old = disabled.get(view);
		if (old != null) {
			int left = old & ~flags;
			if (left == 0) {
				disabled.remove(view);
			} else {
				disabled.put(view, left);
			}
		}
	}

	/** The gestures of the flags are off for the view. */
	public synchronized boolean isDisabled(View view, int flags) {
		Integer f = disabled.get(view);
		return f != null && (f & flags) != 0;
	}

	/** Gestures work while no view has switched them off. */
	public static boolean isEnabled(Window window) {
		return getInstance().disabled.isEmpty();
	}

	/** The height the pages have below the bars. */
	public static int getContentHeight() {
		return BrowserEngine2.getInstance().getEngine().getHeight();
	}
}
