package com.tencent.mtt.browser.homepage.view;

import java.util.ArrayList;

/**
 * The home page's state (1 normal, 2 scrolled, 3 feeds shown full screen), told to the views that
 * follow it.
 */
public class HomePageStateManager {
	public interface PageListener {
		void onPageStateChanged(byte from, byte reason);
	}

	private static final HomePageStateManager sInstance = new HomePageStateManager();
	private final ArrayList<PageListener> listeners = new ArrayList<PageListener>();
	private byte state = 1;

	public static HomePageStateManager getInstance() {
		return sInstance;
	}

	public void addListener(PageListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(PageListener listener) {
		listeners.remove(listener);
	}

	public byte getState() {
		return state;
	}

	/**
	 * Listeners hear the new state, and why it changed.
	 */
	public void setState(byte newState, byte reason) {
		if (state != newState) {
			state = newState;
			for (PageListener l : new ArrayList<PageListener>(listeners))
				l.onPageStateChanged(newState, reason);
		}
	}
}
