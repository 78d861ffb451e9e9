/*
 * Passes TabWindowManager's window activations and removals on to page-change listeners, and is
 * registered with TabWindowManager only while at least one listener is held.
 */
package com.tencent.mtt.browser.layer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the page in front changes: it hears TabWindowManager's window events
 * while it has listeners.
 */
public class PageChangeManager implements WindowListener {
	private static PageChangeManager sInstance;
	private final CopyOnWriteArrayList<PageChangeListener> listeners = new CopyOnWriteArrayList<PageChangeListener>();

	public static synchronized PageChangeManager getInstance() {
		if (sInstance == null) {
			sInstance = new PageChangeManager();
		}
		return sInstance;
	}

	public synchronized void addListener(PageChangeListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		// Registering on the first add keeps one registration; null and duplicate listeners return
		// earlier, so adds and removes stay paired.
		if (listeners.isEmpty()) {
			TabWindowManager.getInstance().addListener(this);
		}
		listeners.add(listener);
	}

	public synchronized void removeListener(PageChangeListener listener) {
		if (listeners.remove(listener) && listeners.isEmpty()) {
			TabWindowManager.getInstance().removeListener(this);
		}
	}

	@Override
	public void onWindowActivated(MainFrame window) {
		notifyPageChanged();
	}

	@Override
	public void onWindowRemoved(MainFrame window) {
		notifyPageChanged();
	}

	/**
	 * The copy-on-write list lets a listener remove itself during this loop without breaking the
	 * iteration.
	 */
	void notifyPageChanged() {
		for (PageChangeListener l : listeners) {
			l.onPageChanged();
		}
	}
}
