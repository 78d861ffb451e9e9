package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.dialog.DownloadCommonDialog;
import com.tencent.mtt.browser.market.MarketDownloadManager;

/**
 * The dialog that downloads the original file the chooser was offered for (not the market's copy):
 * the common download dialog, filled from the chooser's task info.
 */
public class DownloadAction extends DownloadCommonDialog {
	final String actionUrl;
	final long fileSize;
	final String referer;
	final String mimeType;
	String packageName;
	String appName;
	MarketDownloadManager.DownloadCallback callback;

	public DownloadAction(Context context, String url, String fileName, boolean fileEnabled, long fileSize, int dialogStyle,
			String referer, String mimeType) {
		super(context, true, true, fileEnabled, true, dialogStyle, false, null);
		this.actionUrl = url;
		this.fileSize = fileSize;
		this.referer = referer;
		this.mimeType = mimeType;
		setUrl(url);
		setFileName(fileName);
	}

	/** The chooser's task, made to download the original address with what the chooser knew. */
	@Override
	public void setDownloadInfo(DownloadTask info) {
		if (info != null) {
			if (!TextUtils.isEmpty(actionUrl))
				info.url = actionUrl;
			if (info.fileSize <= 0)
				info.fileSize = fileSize;
			if (TextUtils.isEmpty(info.referer))
				info.referer = referer;
			if (TextUtils.isEmpty(info.mimeType))
				info.mimeType = mimeType;
		}
		super.setDownloadInfo(info);
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
		if (downloadInfo != null && !TextUtils.isEmpty(packageName))
			downloadInfo.packageName = packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
		if (downloadInfo != null && !TextUtils.isEmpty(appName))
			downloadInfo.displayName = appName;
	}

	/** The callback hears when this dialog starts the download; notifyNow tells it at once that the dialog is up. */
	public void setDownloadCallback(MarketDownloadManager.DownloadCallback callback, boolean notifyNow) {
		this.callback = callback;
		if (notifyNow && callback != null)
			callback.onDownloadStateChanged(actionUrl, packageName, MarketDownloadManager.STATE_PENDING);
	}

	public void refreshUI() {
		refresh();
	}

	@Override
	protected void startDownload() {
		boolean first = !started;
		super.startDownload();
		if (first && started && callback != null)
			callback.onDownloadStateChanged(actionUrl, packageName, MarketDownloadManager.STATE_STARTED);
	}
}
