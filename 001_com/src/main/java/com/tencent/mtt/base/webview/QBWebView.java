package com.tencent.mtt.base.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.x5.x5webview.SelectionHandler;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

/**
 * The app's web view for its own pages (user center, licence, info pages). It holds the system
 * WebView; the web-core (X5) parts are absent, so getX5WebView and getSettingsExtension are null.
 */
public class QBWebView extends FrameLayout {
	private final WebView webView;
	private final QBWebSettings settings;
	private int webViewType = 0;
	private SelectionHandler selectionHandler;

	public QBWebView(Context context) {
		super(context);
		webView = new WebView(context);
		settings = new QBWebSettings(webView.getSettings());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view that draws the page. */
	public View getRealView() {
		return webView;
	}

	public WebView getSysWebView() {
		return webView;
	}

	public boolean isX5WebView() {
		return false;
	}

	public X5WebView getX5WebView() {
		return null;
	}

	public IX5WebSettingsExtension getSettingsExtension() {
		return null;
	}

	public QBWebSettings getQBSettings() {
		return settings;
	}

	/** What the view is used for (1 a page of a window, 9 the user center, ...). */
	public void setWebViewType(int type) {
		webViewType = type;
	}

	public int getWebViewType() {
		return webViewType;
	}

	/** Lays wide pages out to the screen width. */
	public void setAutoFitScreen(boolean fit) {
		webView.getSettings().setUseWideViewPort(fit);
		webView.getSettings().setLoadWithOverviewMode(fit);
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	/** Hands the page callbacks of the inner view to client, with this view as their view. */
	public void setWebViewClient(final QBWebViewClient client) {
		if (client == null) {
			webView.setWebViewClient(null);
			return;
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				client.onPageStarted(QBWebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				client.onPageFinished(QBWebView.this, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return client.shouldOverrideUrlLoading(QBWebView.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(QBWebView.this, errorCode, description, failingUrl);
			}
		});
	}

	public void setWebChromeClient(WebChromeClient client) {
		webView.setWebChromeClient(client);
	}

	public void setDownloadListener(QBDownloadListener listener) {
		webView.setDownloadListener(listener);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void reload() {
		webView.reload();
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public void resume() {
		webView.onResume();
	}

	public void pause() {
		webView.onPause();
	}

	public void destroy() {
		removeView(webView);
		webView.destroy();
	}

	/** Redraws the page after a skin change. */
	public void refreshSkin() {
		webView.invalidate();
	}

	public void invalidateContent() {
		webView.invalidate();
	}

	/** Shares the page through the app's share path. */
	public void share(ShareData data, String from, Object extra) {
		if (data != null) {
			BrowserEngine2.getInstance().postShareData(data);
		}
	}

	/** Text selection is a web-core feature; the system view selects on its own long press. */
	public void startTextSelection(boolean all, int menuType) {
		webView.performLongClick();
	}

	public void setSelectionHandler(SelectionHandler handler) {
		selectionHandler = handler;
	}

	public SelectionHandler getSelectionHandler() {
		return selectionHandler;
	}
}
