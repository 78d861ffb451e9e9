package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.external.novel.base.callback.NovelWebPageClient;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;

/**
 * A web page inside a novel page (store, search): loads pages, keeps its history, reports the
 * load to its client and shows the progress on its progress bar.
 */
public class NovelWebPage extends FrameLayout {
	public final QBWebView webView;
	public final ProgressBar progressBar;
	public boolean loadSuccess = false;
	public Object[] errorCodes = null;
	final NovelContext novelContext;
	NovelWebPageClient client;
	boolean jsApiEnabled = false;

	public NovelWebPage(Context context, String url, NovelBasePage page, NovelContext novelContext) {
		super(context);
		this.novelContext = novelContext;
		webView = new QBWebView(context);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				loadSuccess = true;
				errorCodes = null;
				if (client != null)
					client.onPageStarted(webView, pageUrl, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadSuccess = false;
				errorCodes = new Object[] { errorCode, description, failingUrl };
			}

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				if (client != null) {
					client.onPageFinished2(webView, pageUrl);
					client.onPageUrlChanged(webView, pageUrl);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (client != null)
					client.onReceivedTitle(webView);
			}
		});
		if (url != null && url.length() > 0)
			loadUrl(url);
	}

	public void setWebPageClient(NovelWebPageClient client) {
		this.client = client;
	}

	/** Lets the page's script call the novel JS API. */
	public void setJsApiEnabled(boolean enabled) {
		jsApiEnabled = enabled;
		webView.getSysWebView().getSettings().setJavaScriptEnabled(enabled);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void reload() {
		webView.reload();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public boolean canGoBack() {
		return webView.getSysWebView().canGoBack();
	}

	public void goBack() {
		webView.getSysWebView().goBack();
	}

	public boolean canGoForward() {
		return webView.getSysWebView().canGoForward();
	}

	public void goForward() {
		webView.getSysWebView().goForward();
	}

	/** Text selection is not offered in novel pages. */
	public boolean isSelectMode() {
		return false;
	}

	public void removeSelectionView() {
	}

	/** Images on or off changed: the page is loaded again with the new setting. */
	public void onImageLoadConfigChanged() {
		webView.reload();
	}

	/** Night or day colours changed: the page is drawn again. */
	public void onWebColorChanged() {
		webView.invalidate();
	}

	/** The skin changed: the page is drawn again in the new colours. */
	public void switchSkin() {
		webView.invalidate();
	}

	public void destroy() {
		removeAllViews();
		webView.getSysWebView().destroy();
	}
}
