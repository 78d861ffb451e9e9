package com.tencent.mtt.browser.push.tips;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * The push settings of the apps (see TipsConfig), kept in the "push_tips_config" preferences:
 * "<appId>.on" and "<appId>.reg". An app the browser never heard of has no setting.
 */
public class TipsConfigManager {
	static final String PREFS = "push_tips_config";
	private static TipsConfigManager sInstance;

	public static synchronized TipsConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new TipsConfigManager();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The app's setting, or null when it has none. */
	public TipsConfig getConfig(int appId) {
		SharedPreferences p = prefs();
		if (!p.contains(appId + ".on")) {
			return null;
		}
		TipsConfig c = new TipsConfig(appId);
		c.enabled = p.getBoolean(appId + ".on", true);
		c.urlRegText = p.getString(appId + ".reg", "");
		return c;
	}

	public void setEnabled(int appId, boolean enabled) {
		prefs().edit().putBoolean(appId + ".on", enabled).commit();
	}

	public void setUrlRegText(int appId, String urlRegText) {
		SharedPreferences.Editor e = prefs().edit().putString(appId + ".reg", urlRegText == null ? "" : urlRegText);
		if (!prefs().contains(appId + ".on")) {
			e.putBoolean(appId + ".on", true);
		}
		e.commit();
	}

	public void clear() {
		prefs().edit().clear().commit();
	}
}
