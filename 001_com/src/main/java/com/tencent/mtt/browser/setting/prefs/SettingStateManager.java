package com.tencent.mtt.browser.setting.prefs;

/**
 * Whether the per-account settings have been loaded for the current account. An account switch
 * clears it while the files are swapped.
 */
public class SettingStateManager {
	private static final SettingStateManager instance = new SettingStateManager();
	private volatile boolean initialized = true;

	public static SettingStateManager getInstance() {
		return instance;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
