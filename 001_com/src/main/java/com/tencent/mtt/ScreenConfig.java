package com.tencent.mtt;

/**
 * How the screen of the main window is laid out.
 */
public class ScreenConfig {

	/** Whether the system's bar lies at the bottom of the window; Android lays it at the top. */
	public static boolean isInsetAtBottom() {
		return false;
	}
}
