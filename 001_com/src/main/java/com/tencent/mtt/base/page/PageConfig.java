/*
 * Holds how a native page wants its title bar, as plain public fields: button ids, colours and the
 * middle and right texts.
 */
package com.tencent.mtt.base.page;

/** How a native page wants its title bar. */
public class PageConfig {
	public static class TitleBarConfig {
		public int leftButtonId = 0;
		public int rightButtonId = 0;
		public int searchButtonId = 0;
		public int shareButtonId = 0;
		public int barColor = 0;
		public int backgroundColor = 0;
		public int titleColor = 0;
		public int rightTextColor = 0;
		public String midText = "";
		/**
		 * Every field starts at 0 or empty.
		 */
		public String rightText = "";
	}
}
