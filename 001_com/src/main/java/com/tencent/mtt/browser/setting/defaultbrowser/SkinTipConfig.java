package com.tencent.mtt.browser.setting.defaultbrowser;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * What the skin tip overlay points at: the skin the server last pushed as new (name and page
 * address), as AppSettings.setSkinHotpointPushInfo stored it.
 */
public class SkinTipConfig {
	public String skinName;
	public String url;

	public static SkinTipConfig load() {
		SkinTipConfig c = new SkinTipConfig();
		c.skinName = AppSettings.getInstance().getString("key_skin_hotpoint_push_skin_name", "");
		c.url = AppSettings.getInstance().getString("key_skin_hotpoint_push_skin_url", "");
		return c;
	}
}
