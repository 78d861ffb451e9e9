package com.tencent.mtt.external.novel.base.callback;

import android.graphics.Bitmap;

import com.tencent.mtt.base.webview.QBWebView;

/** Hears the loading of a novel web page. */
public interface NovelWebPageClient {
	void onPageStarted(QBWebView view, String url, Bitmap favicon);

	void onPageFinished2(QBWebView view, String url);

	void onReceivedTitle(QBWebView view);

	void onPageUrlChanged(QBWebView view, String url);
}
