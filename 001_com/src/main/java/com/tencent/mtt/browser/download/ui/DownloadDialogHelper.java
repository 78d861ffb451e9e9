package com.tencent.mtt.browser.download.ui;

/** What the download chooser knows of the file it offers, and the names of its counted clicks. */
public class DownloadDialogHelper {
	public static final String STAT_SHOW = "download_chooser_show";
	public static final String STAT_CANCEL = "download_chooser_cancel";
	public static final String STAT_INSTALL = "download_chooser_install";
	public static final String STAT_MARKET = "download_chooser_market";
	public static final String STAT_ORIGINAL_FILE = "download_chooser_original_file";

	/** type 1: an app the market serves directly (the TOMARKET setting decides), 0 a plain file. */
	public static class TaskInfo {
		public int type;
		public String url;
		public String fileName;
		public long fileSize;
		public String referer;
		public String mimeType;
		public String packageName;
		public String appName;
	}
}
