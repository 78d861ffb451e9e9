/*
 * Keeps the id and list index of the active tab window, both -1 when none is recorded. A removal
 * clears them only when the removed id is the active one.
 */
package com.tencent.mtt.browser.engine.record;

/**
 * Keeps which tab window is active and at which place in the window list.
 */
public class WindowStateRecorder {
	private static WindowStateRecorder sInstance;
	private int activeWindowId = -1;
	private int activeIndex = -1;

	public static synchronized WindowStateRecorder getInstance() {
		if (sInstance == null) {
			sInstance = new WindowStateRecorder();
		}
		return sInstance;
	}

	public void onWindowActivated(int windowId, int index) {
		activeWindowId = windowId;
		activeIndex = index;
	}

	public void onWindowRemoved(int windowId) {
		if (windowId == activeWindowId) {
			activeWindowId = -1;
			activeIndex = -1;
		}
	}

	public int getActiveWindowId() {
		return activeWindowId;
	}

	public int getActiveIndex() {
		return activeIndex;
	}
}
