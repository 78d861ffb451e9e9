package com.tencent.mtt;

/**
 * The mode the browser runs in (BrowserConfig's run mode): negative when it runs as the app of
 * its own, 0 or more when another app hosts it; an activity started on its own then hands its
 * intent to the host's windows. refresh reads it again.
 */
public class HostInfo {
	private static volatile int mode = BrowserConfig.getRunMode();

	public static int getMode() {
		return mode;
	}

	public static void refresh() {
		mode = BrowserConfig.getRunMode();
	}
}
