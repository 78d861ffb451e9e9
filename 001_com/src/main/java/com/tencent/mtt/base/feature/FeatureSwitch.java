package com.tencent.mtt.base.feature;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/** The server-pushed feature switch of the statistics ("key_feature_switch", off by default). */
public class FeatureSwitch {
	public static boolean isOn() {
		return AppSettings.getInstance().getBoolean2("key_feature_switch", false);
	}
}
