package com.tencent.mtt.base.webview;

import android.webkit.DownloadListener;

import com.tencent.mtt.base.utils.DownloadStarter;

/** Downloads started in a QBWebView go to the app that handles the URL (else a new tab). */
public class QBDownloadListener implements DownloadListener {
	private final QBWebView host;
	private final int from;

	public QBDownloadListener(QBWebView host, int from, Object extra) {
		this.host = host;
		this.from = from;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadStarter.openUrl(url, from);
	}
}
