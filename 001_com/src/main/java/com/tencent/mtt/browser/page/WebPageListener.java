/*
 * Describes everything a web page calls on its host. Because it extends both WebPageHost and its
 * PageListener, one implementor is the page host and also hears its own page switches. Most
 * callbacks name the WebPage they come from, so a host with several pages can tell them apart.
 */
package com.tencent.mtt.browser.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.external.plugin.core.ExtensionView;

/**
 * The host a web page reports to: load steps (start, progress, title, headers, finish, errors),
 * history updates, new windows, page replacement, and the host's own state (tab id, navigation
 * state, extension view, back animation).
 */
public interface WebPageListener extends WebPageHost, WebPageHost.PageListener {
	void onPageStarted(WebPage page, String url, Bitmap favicon);

	void onPageUpdate(WebPage page);

	void onTitleReceived(WebPage page, String title);

	void onHeadersReceived(WebPage page, HashMap<String, String> headers);

	void onPageFinished(WebPage page, String url);

	boolean shouldOverrideUrl(WebPage page, String url);

	void onLoadProgress(WebPage page, int newProgress);

	void scheduleHistoryUpdate(HistoryItem item, boolean isCreate);

	void addView(View v, ViewGroup.LayoutParams params);

	void updateAddressBar(WebPage page);

	void onPageLoading(WebPage page, String url);

	void postInvalidate();

	void ensureExtension();

	byte getLastType();

	void resetType();

	void onPreLoad();

	ExtensionView getExtensionView();

	void onPageRefresh(WebPage page);

	void onBackAnimationStart();

	void onBackAnimationFinish();

	void onTabHostChanged(int window, String incognito, String window2);

	void restoreState(Bundle savedInstanceState);

	void onSslError(int error, String url, String referer);

	void onDownloadStart(int id, String streamingUrl, String thumb);

	byte getNavType();

	void onReceivedError(WebPage page, int errCode, String url, String errDesc);

	void onRemoved();

	boolean onCreateWindow(WebPage page, boolean dialog, boolean userGesture, Message resultMsg);

	void clearExtraViews();

	/**
	 * Reports rendering progress as a count out of max.
	 */
	void onRenderStatus(int progress, int max);

	void onHistoryChanged(WebPage page, String oldUrl, int newState);
}
