package com.tencent.mtt.base.functionwindow;

/** How the activity of a window shows the status bar. */
public class WindowConfig {
	public static class Style {
		public boolean statusBarDark = false;
		public boolean statusBarTranslucent = false;
	}
}
