package com.tencent.mtt.external.setting.inhost;

/** State the host keeps for the settings part across its windows. */
public class SettingInhostFlags {
	/** The user was sent to the system's default-browser choice and has not come back yet. */
	public static boolean defaultBrowserPending = false;
}
