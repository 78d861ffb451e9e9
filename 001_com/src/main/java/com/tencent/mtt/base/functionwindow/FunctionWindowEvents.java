/*
 * Keeps one shared list of window show/hide listeners. Adding ignores null and any listener
 * already present. Each notify loops over a copy made under the lock, so a listener may add or
 * remove listeners during its callback; the callbacks run on the caller's thread, outside the
 * lock.
 */
package com.tencent.mtt.base.functionwindow;

import java.util.ArrayList;

/** Tells listeners when a function window is shown or hidden. */
public class FunctionWindowEvents {
	public interface Listener {
		void onWindowShown(int windowId, boolean quick);

		void onWindowHidden(int windowId, boolean quick);
	}

	private static final FunctionWindowEvents sInstance = new FunctionWindowEvents();
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public static FunctionWindowEvents getInstance() {
		return sInstance;
	}

	public synchronized void addListener(Listener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void removeListener(Listener l) {
		listeners.remove(l);
	}

	public void notifyShown(int windowId, boolean quick) {
		for (Listener l : snapshot()) {
			l.onWindowShown(windowId, quick);
		}
	}

	public void notifyHidden(int windowId, boolean quick) {
		for (Listener l : snapshot()) {
			l.onWindowHidden(windowId, quick);
		}
	}

	private synchronized ArrayList<Listener> snapshot() {
		return new ArrayList<Listener>(listeners);
	}
}
