package com.tencent.mtt;

/**
 * Whether the process is to restart: the restart code is 0 or more while a restart is pending,
 * -1 otherwise. Activities started meanwhile schedule themselves again and close.
 */
public class StartupState {
	private static volatile int restartCode = -1;

	public static int getRestartCode() {
		return restartCode;
	}

	public static void setRestartCode(int code) {
		restartCode = code;
	}
}
