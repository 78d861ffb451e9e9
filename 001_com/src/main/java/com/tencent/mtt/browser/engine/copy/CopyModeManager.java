package com.tencent.mtt.browser.engine.copy;

/**
 * The read-and-copy mode of the page, in which text is picked for copying rather than edited.
 */
public class CopyModeManager {
	private static CopyModeManager sInstance;
	private boolean readCopyMode = false;

	public static synchronized CopyModeManager getInstance() {
		if (sInstance == null) {
			sInstance = new CopyModeManager();
		}
		return sInstance;
	}

	public boolean isReadCopyMode() {
		return readCopyMode;
	}

	public void setReadCopyMode(boolean on) {
		this.readCopyMode = on;
	}
}
