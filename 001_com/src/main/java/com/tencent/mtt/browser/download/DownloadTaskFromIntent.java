package com.tencent.mtt.browser.download;

import com.tencent.mtt.AppContext;

/**
 * A download started from a web page or an outside intent: it keeps the page url and the
 * caller's extra data. Flag 512 marks one that came in through an intent.
 */
public class DownloadTaskFromIntent extends DownloadTask2
{
	public DownloadTaskFromIntent(boolean fromIntent, int taskId, String url, String fileName, String folder,
			long downloadedSize, long fileSize, boolean newTask, String referer, int flags, boolean hidden) {
		super(AppContext.getContext(), taskId, url, fileName, folder, downloadedSize, fileSize, newTask, referer,
				fromIntent ? flags | 512 : flags, hidden);
	}

	public DownloadTaskFromIntent(boolean fromIntent, int taskId, byte status, String url, String fileName,
			String folder, long downloadedSize, long fileSize, long startTime, String referer, int flags,
			boolean hidden, long costTime, String packageName) {
		this(fromIntent, taskId, url, fileName, folder, downloadedSize, fileSize, false, referer, flags, hidden);
		this.mStatus = status;
		this.mStartTime = startTime;
		this.costTime = costTime;
		this.mPackageName = packageName;
	}

	public void setWebUrl(String webUrl) {
		this.mWebUrl = webUrl;
	}

	public void setExtraData(String extraData) {
		this.mExtraData = extraData;
	}
}
