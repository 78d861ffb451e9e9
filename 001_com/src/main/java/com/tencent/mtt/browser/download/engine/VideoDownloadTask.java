package com.tencent.mtt.browser.download.engine;

import com.tencent.mtt.browser.download.DownloadTaskFromIntent;

/** A video episode download: a page download that also keeps the chosen quality. */
public class VideoDownloadTask extends DownloadTaskFromIntent
{
	int quality;

	public VideoDownloadTask(boolean fromIntent, String url, String fileName, String folder, long fileSize, String referer) {
		super(fromIntent, -1, url, fileName, folder, 0L, fileSize, true, referer, 0, false);
	}

	public void setQuality(int quality) {
		this.quality = quality;
		setExtraParam(String.valueOf(quality), false);
	}

	public int getQuality() {
		return quality;
	}
}
