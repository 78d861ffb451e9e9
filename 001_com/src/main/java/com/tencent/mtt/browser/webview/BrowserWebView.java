package com.tencent.mtt.browser.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.menu.SkinChangeListener;
import com.tencent.mtt.browser.share.ShareData;

/**
 * A page in the platform's own web view, the engine used where the web core is not: a WebPage
 * over android.webkit.WebView.
 */
public class BrowserWebView extends android.webkit.WebView implements WebPage {
	private WebViewListener listener;
	private boolean loading = false;
	private String startedUrl;

	public BrowserWebView(Context context) {
		super(context);
	}

	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	public WebViewListener getListener() {
		return listener;
	}

	public void onPageLoadStarted(String url) {
		loading = true;
		startedUrl = url;
	}

	public void onPageLoadFinished() {
		loading = false;
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public String getUrl() {
		String u = super.getUrl();
		return TextUtils.isEmpty(u) ? startedUrl : u;
	}

	@Override
	public void active() {
		onResume();
	}

	@Override
	public void deactive() {
		onPause();
	}

	@Override
	public boolean can(int capability) {
		return true;
	}

	@Override
	public ShareData getShareBundle() {
		String u = getUrl();
		return TextUtils.isEmpty(u) ? null : new ShareData().setTitle(getTitle()).setUrl(u).setPage(this);
	}

	@Override
	public boolean isSwitchSkinByMyself() {
		return false;
	}

	@Override
	public void setSkinChangeListener(SkinChangeListener l) {
	}
}
