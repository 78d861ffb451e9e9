package com.tencent.mtt.browser.multiwindow;

/** Hears the browser switch to another window, or close one; shown and hidden are optional. */
public interface WindowChangeListener extends WindowListener {
	void onWindowSwitched();

	void onWindowClosed();

	@Override
	default void onWindowShown() {
	}

	@Override
	default void onWindowHidden() {
	}
}
