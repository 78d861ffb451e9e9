package com.tencent.mtt.browser.webview;

import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;

/**
 * A page's web view asks to download a file (a link that is not a page): the download manager
 * takes it as a request from the page (the page as referer, the site's cookie) and shows its
 * confirm dialog.
 */
public class DownloadHandler implements DownloadListener {
	final WebViewListener listener;
	final com.tencent.mtt.browser.layer.WebPage page;

	public DownloadHandler(WebViewListener listener, com.tencent.mtt.browser.layer.WebPage page) {
		this.listener = listener;
		this.page = page;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		DownloadTask request = new DownloadTask();
		request.url = url;
		request.userAgent = userAgent;
		request.mimeType = mimeType;
		request.fileSize = contentLength > 0 ? contentLength : 0;
		request.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
		request.referer = page != null ? page.getUrl() : null;
		request.pageUrl = request.referer;
		try {
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null && cookie.length() > 0) {
				request.cookie = cookie;
			}
		} catch (RuntimeException e) {
			// no cookie store yet
		}
		request.showUi = true;
		DownloadManager.getDefaultInstance().startDownloadTask(request);
	}
}
