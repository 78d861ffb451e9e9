package com.tencent.mtt.external.setting.skin;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * The skin tab of the skin page, as far as its "new" tip goes: once the user has applied a skin
 * or wallpaper from it, the tip is no longer shown.
 */
public class SkinTabPage {
	static final String KEY_TIP = "key_skin_tab_tip_visible";

	public void setTipVisible(boolean visible) {
		AppSettings.getInstance().setBoolean(KEY_TIP, visible);
	}

	public boolean isTipVisible() {
		return AppSettings.getInstance().getBoolean(KEY_TIP, true);
	}
}
