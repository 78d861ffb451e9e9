/*
 * Wraps a QBWebView that fills this frame and tracks the latest load through its WebViewClient. A
 * start marks the load as succeeding and clears any error, an error callback marks it failed and
 * records code, description and failing url, and the finish sets the finished flag and passes the
 * url on to the listener page's onPageFinished. The page reads loadSucceeded, errorArgs and
 * isFinished once the load ends, and reset clears the same three values before a new load.
 */
package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;

/**
 * The web view of a novel page: loads a page, tells the page when it has finished and keeps
 * whether it loaded and, if not, the error (code, description, url).
 */
public class NovelWebView extends FrameLayout {
	public final QBWebView contentView;
	public boolean loadSucceeded = false;
	public Object[] errorArgs = null;
	final NovelContext novelContext;
	private NovelPageBase listener;
	private boolean finished = false;
	private boolean active = false;
	private String url;

	public NovelWebView(Context context, String url, NovelPageBase page, NovelContext novelContext) {
		super(context);
		this.url = url;
		this.novelContext = novelContext;
		contentView = new QBWebView(context);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				finished = false;
				// A load starts out as succeeding; only a later onReceivedError turns it to
				// failed, so an error reported before this start is erased.
				loadSucceeded = true;
				errorArgs = null;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadSucceeded = false;
				// Readers index this array in this order: code, description, failing url.
				errorArgs = new Object[] { errorCode, description, failingUrl };
			}

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				finished = true;
				// The finished flag is set even when no listener has been set, so isFinished still
				// works without one.
				if (listener != null)
					listener.onPageFinished(contentView, pageUrl);
			}
		});
	}

	public void setListener(NovelPageBase page) {
		listener = page;
	}

	public void setActive(boolean active) {
		this.active = active;
		// Only a true value resumes the content view; false just records the flag.
		if (active)
			contentView.resume();
	}

	/** Forgets the last load's result before a new one. */
	public void reset() {
		finished = false;
		loadSucceeded = false;
		errorArgs = null;
	}

	public void loadUrl(String url) {
		// Keeps the requested address rather than the one the client reports, so getUrl gives the
		// last url asked for, or the constructor's.
		this.url = url;
		contentView.loadUrl(url);
	}

	public String getUrl() {
		return url;
	}

	public boolean isFinished() {
		return finished;
	}

	public View getRealView() {
		return contentView.getRealView();
	}
}
