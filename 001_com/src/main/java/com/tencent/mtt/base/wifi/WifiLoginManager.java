package com.tencent.mtt.base.wifi;

/**
 * Whether the app helps with Wi-Fi portal logins, and where that stands: 0 idle, 1 checking,
 * 2 a portal needs a login, 3 logged in.
 */
public class WifiLoginManager {
	private static final WifiLoginManager sInstance = new WifiLoginManager();
	private boolean enabled = false;
	private int state = 0;

	public static WifiLoginManager getInstance() {
		return sInstance;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	public synchronized int getState() {
		return state;
	}
}
