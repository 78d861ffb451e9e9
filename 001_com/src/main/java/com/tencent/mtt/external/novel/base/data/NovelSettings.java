package com.tencent.mtt.external.novel.base.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.base.wup.WupServerManager;

/** The persistent settings of one novel module. */
public class NovelSettings {
	private final SharedPreferences prefs;

	public NovelSettings(Context context, int appType) {
		prefs = context.getSharedPreferences("novel_settings_" + appType, Context.MODE_PRIVATE);
	}

	/** Address of the module's web pages (store, search, ...): /files/novel on the app's server (WupServerManager's address). */
	public String getServerUrl() {
		return WupServerManager.getServerAddress() + "/files/novel";
	}

	/** 1 shows book covers on the shelf, 0 a plain list. */
	public int getPictureMode() {
		return prefs.getInt("picture_mode", 1);
	}

	public void setPictureMode(int mode) {
		prefs.edit().putInt("picture_mode", mode).apply();
	}

	/** Writes the settings now (sync) or in the background. */
	public void save(boolean sync) {
		if (sync)
			prefs.edit().commit();
	}

	/** Whether novel pages hide the status bar. */
	public boolean isFullScreen() {
		return prefs.getBoolean("full_screen", false);
	}

	/** Version of the reading-records table; records of an older version are dropped. */
	public String getReadActionDataVersion() {
		return prefs.getString("read_action_version", "");
	}

	public void setReadActionDataVersion(String version) {
		prefs.edit().putString("read_action_version", version).apply();
	}
}
