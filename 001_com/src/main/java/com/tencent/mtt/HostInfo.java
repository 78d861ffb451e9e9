package com.tencent.mtt;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Whether an activity started on its own runs inside the browser: the mode is 0 or more while the
 * browser's main window is up, and negative otherwise. refresh reads it again.
 */
public class HostInfo {
	private static volatile int mode = -1;

	static {
		refresh();
	}

	public static int getMode() {
		return mode;
	}

	public static void refresh() {
		mode = FunctionWindowManager.getInstance().isMainReady() ? 0 : -1;
	}
}
