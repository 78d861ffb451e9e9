package com.tencent.mtt.external.novel.base.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The persistent settings of one novel module. */
public class NovelSettings {
	private final SharedPreferences prefs;

	public NovelSettings(Context context, int appType) {
		prefs = context.getSharedPreferences("novel_settings_" + appType, Context.MODE_PRIVATE);
	}

	/** Address of the module's web pages (store, search, ...). */
	public String getServerUrl() {
		return prefs.getString("novel_server", "http://reader-home.example");
	}

	public void setServerUrl(String url) {
		prefs.edit().putString("novel_server", url).apply();
	}

	/** Version of the reading-records table; records of an older version are dropped. */
	public String getReadActionDataVersion() {
		return prefs.getString("read_action_version", "");
	}

	public void setReadActionDataVersion(String version) {
		prefs.edit().putString("read_action_version", version).apply();
	}
}
