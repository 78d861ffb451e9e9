package com.tencent.mtt.browser.bar.navbar.input;

/** What an input bar (InputBarView) reports to its owner. */
public interface InputBar {
	/** The text was committed (go key or button). */
	int MODE_COMMIT = 0;
	/** The box lost the focus. */
	int MODE_IDLE = 1;
	/** The box is being edited. */
	int MODE_EDITING = 2;

	interface ActionListener {
		void onModeChanged(int mode);
	}

	interface EditListener {
		/** The text as it is now, after each change. */
		void setQuery(String query);
	}
}
