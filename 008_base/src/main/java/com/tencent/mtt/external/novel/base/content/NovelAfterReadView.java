/*
 * Loads a web page in a QBWebView with JavaScript on and gives it a bridge object named "novel".
 * The bridge hands each command and its JSON, parsed, to the listener set by setJsListener. call
 * answers on the thread the web view uses for script calls, while command is posted to the view's
 * own thread. While a listener is set, it also gets the links the page follows.
 */
package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.jsapi.NovelJsListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommendations shown after the last chapter of a book: a web page whose script reaches
 * the page through window.novel.call(cmd, json) and window.novel.command(cmd, json).
 */
public class NovelAfterReadView extends FrameLayout {
	public final QBWebView webView;
	public NovelPageBase hostPage;
	public final int sourceType;
	final NovelContext novelContext;
	NovelJsListener jsListener;

	public NovelAfterReadView(Context context, String url, NovelPageBase page, int sourceType, NovelContext novelContext) {
		super(context);
		this.hostPage = page;
		this.sourceType = sourceType;
		this.novelContext = novelContext;
		webView = new QBWebView(context);
		webView.getSysWebView().getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Bridge(), "novel");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				// With a listener set, the listener gets each link the page follows and the web
				// view keeps its page; without one, the web view loads the link itself.
				if (jsListener != null) {
					jsListener.onUrlChanged(newUrl);
					return true;
				}
				return false;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (url != null)
			webView.loadUrl(url);
	}

	class Bridge {
		@JavascriptInterface
		public boolean call(String cmd, String json) {
			// Returns false when no listener is set, so the script sees the command as not
			// handled.
			return jsListener != null && jsListener.onJsCall(cmd, parse(json));
		}

		@JavascriptInterface
		public void command(final String cmd, final String json) {
			// The listener is read only when the runnable runs, so a command posted just before
			// the listener is cleared is dropped.
			post(new Runnable() {
				@Override
				public void run() {
					if (jsListener != null)
						jsListener.handleJsCommand(cmd, parse(json));
				}
			});
		}
	}

	/**
	 * A missing or malformed JSON string becomes an empty object, so listeners never get null; for
	 * example "{bad" yields {}.
	 */
	static JSONObject parse(String json) {
		try {
			return json == null ? new JSONObject() : new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public void setJsListener(NovelJsListener listener) {
		jsListener = listener;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.getSysWebView().canGoBack();
	}

	public void goBack() {
		webView.getSysWebView().goBack();
	}

	public void destroy() {
		removeAllViews();
		webView.getSysWebView().destroy();
	}
}
