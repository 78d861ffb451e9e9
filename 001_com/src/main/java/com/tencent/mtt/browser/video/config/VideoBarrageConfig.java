package com.tencent.mtt.browser.video.config;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * The server's switch for video barrage (comments running over the picture), kept in the public
 * settings store.
 */
public class VideoBarrageConfig {
	static final String KEY_BARRAGE_SWITCH = "key_video_barrage_switch";

	public static void setBarrageSwitch(int value) {
		AppSettings.getInstance().setInt(KEY_BARRAGE_SWITCH, value);
	}
}
