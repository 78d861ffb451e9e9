package com.tencent.mtt.browser.push.tips;

/**
 * The push setting of one app: whether its messages are wanted, and the address pattern its
 * messages must match (a message for another pattern is stale).
 */
public class TipsConfig {
	public int appId;
	public String urlRegText = "";
	boolean enabled = true;

	public TipsConfig(int appId) {
		this.appId = appId;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
