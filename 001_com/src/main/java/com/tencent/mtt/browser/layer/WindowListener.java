package com.tencent.mtt.browser.layer;

/**
 * Told when TabWindowManager adds, removes or activates a tab window. A listener implements the
 * events it needs; those that speak of the window as a task (the tip bubble) hear an activation
 * as onTaskStateChanged.
 */
public interface WindowListener {
	/** animate: whether the change may be shown with an animation. */
	default void onWindowAdded(MainFrame window, boolean animate) {
	}

	default void onWindowRemoved(MainFrame window) {
	}

	default void onWindowActivated(MainFrame window) {
		onTaskStateChanged(window);
	}

	default void onTaskStateChanged(MainFrame window) {
	}

	default void onTaskResumed(MainFrame window) {
	}

	default void onTaskChanged(MainFrame window, boolean exiting) {
	}
}
