/*
 * Keeps listeners without duplicates and passes each chapter-cache event to every listener
 * registered when `dispatch` took its copy.
 */
package com.tencent.mtt.external.novel.base.cache;

import java.util.ArrayList;

/** Hands the chapter cache's events to the listeners of a book's offline download. */
public class LinearItemState {
	public interface Listener {
		void onCacheEvent(ViewPool event);
	}

	private final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public synchronized void addListener(Listener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void dispatch(ViewPool event) {
		ArrayList<Listener> copy;
		synchronized (this) {
			// Listeners are called on a copy made under the lock, so they may add or remove
			// listeners during a call. A listener removed meanwhile still gets this event.
			copy = new ArrayList<Listener>(listeners);
		}
		for (Listener l : copy)
			l.onCacheEvent(event);
	}
}
