package com.tencent.mtt.browser.video;

import android.view.Window;
import android.view.WindowManager;

/** Window settings a full-screen video changes. */
public class VideoWindowUtils {
	/** Gives the window its status bar back after a full-screen video. */
	public static void restoreWindow(Window window) {
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
}
