package com.tencent.mtt.browser.webapp;

import android.webkit.WebView;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The JS host of one web view: its page's address, and script run in it.
 */
public class JsBridge extends JsHost {
	private final WebView webView;
	private String url;

	public JsBridge(WebView webView) {
		this.webView = webView;
	}

	/** The page's address; always read on the main thread, also for calls from the page's thread. */
	@Override
	public String getUrl() {
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() && webView != null) {
			url = webView.getUrl();
		} else if (webView != null) {
			return readUrlOnMainThread();
		}
		return url;
	}

	private String readUrlOnMainThread() {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return webView.getUrl();
			}
		});
		new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}

	@Override
	public void loadUrl(final String script) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.loadUrl(script);
				}
			}
		});
	}
}
