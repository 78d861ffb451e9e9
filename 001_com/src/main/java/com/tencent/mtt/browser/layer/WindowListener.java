package com.tencent.mtt.browser.layer;

/**
 * Told when TabWindowManager adds, removes or activates a tab window.
 */
public interface WindowListener {
	/** animate: whether the change may be shown with an animation. */
	void onWindowAdded(MainFrame window, boolean animate);

	void onWindowRemoved(MainFrame window);

	void onWindowActivated(MainFrame window);
}
