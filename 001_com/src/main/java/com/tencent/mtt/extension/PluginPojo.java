package com.tencent.mtt.extension;

/** What a page plug-in (a widget run on a long-pressed item) is handed. */
public class PluginPojo {
	/** The pressed item: its address, its text and its title. */
	public static class PluginEventTarget {
		public String mUrl;
		public String mText;
		public String mTitle;
	}
}
