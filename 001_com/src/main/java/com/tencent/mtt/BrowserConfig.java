package com.tencent.mtt;

import com.tencent.mtt.boot.browser.BootSettings;

/**
 * Process-level run configuration: how the browser runs (-1 is the normal mode), whether it is in
 * the foreground (browser state 0) or not (-1), and how the last session was left.
 */
public class BrowserConfig {
	/** 1 keeps the tab windows alive on shutdown. */
	public static int mode = 0;
	private static int runMode = -1;
	private static int installMode = -1;
	private static int browserState = -1;
	private static int exitType = 0;
	private static int quitType = 0;

	public static int getRunMode() {
		return runMode;
	}

	public static int getInstallMode() {
		return installMode;
	}

	public static int getBrowserState() {
		return browserState;
	}

	public static void onExitBackground() {
		browserState = 0;
	}

	public static void onEnterBackground() {
		browserState = -1;
	}

	public static void setExitType(int type) {
		exitType = type;
	}

	public static int getExitType() {
		return exitType;
	}

	public static void setQuitType(int type) {
		quitType = type;
	}

	public static int getQuitType() {
		return quitType;
	}

	/** Last work before the process ends: pending boot settings reach the disk. */
	public static void runFinalTasks() {
		BootSettings.getInstance().commit();
	}
}
