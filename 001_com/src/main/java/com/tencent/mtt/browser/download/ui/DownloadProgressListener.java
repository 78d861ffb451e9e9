package com.tencent.mtt.browser.download.ui;

/** Told by the download progress dialog when its download fails. */
public interface DownloadProgressListener
{
	void onDownloadFailed();
}
