/*
 * Wraps a platform android.webkit.WebView that fills this FrameLayout, and most public calls and
 * both settings objects pass straight to it. The platform client callbacks installed in the
 * constructor are relayed to the current WebViewClient and WebChromeClient, with this wrapper
 * given as the view. Because the relays read the client fields at call time, setWebViewClient and
 * setWebChromeClient take effect without reinstalling anything, and null falls back to a default
 * client. A touch listener records the last touch point for getHitTestResult. Each time a finger
 * lifts, it also runs a page script 100 ms later, and the script's answer fills the cached focus
 * text and password flag.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Stand-in for the web engine SDK's WebView. The engine itself cannot be had, so this view hands
 * everything on to an android.webkit.WebView it holds: loading, history (back/forward), the page
 * callbacks (WebViewClient, WebChromeClient: title and progress), hit tests and settings.
 */
public class WebView extends FrameLayout implements IX5WebView {
	private final android.webkit.WebView web;
	private WebViewClient client = new WebViewClient();
	private WebChromeClient chrome = new WebChromeClient();
	private boolean fitScreen = false;
	private int lastTouchX;
	private int lastTouchY;
	private String focusText = "";
	private boolean focusIsPassword = false;

	private final IX5WebSettings settings = new IX5WebSettings() {
		@Override
		public void setUserAgent(String ua) {
			web.getSettings().setUserAgentString(ua);
		}

		@Override
		public String getUserAgentString() {
			return web.getSettings().getUserAgentString();
		}

		@Override
		public void setJavaScriptEnabled(boolean enabled) {
			web.getSettings().setJavaScriptEnabled(enabled);
		}

		@Override
		public void setLoadsImagesAutomatically(boolean load) {
			web.getSettings().setLoadsImagesAutomatically(load);
		}

		@Override
		public void setSavePassword(boolean save) {
			web.getSettings().setSaveFormData(save);
		}

		@Override
		public void setTextZoom(int percent) {
			web.getSettings().setTextZoom(percent);
		}
	};

	private final IX5WebSettingsExtension settingsExtension = new IX5WebSettingsExtension() {
		@Override
		public boolean isFitScreen() {
			return fitScreen;
		}

		@Override
		@SuppressWarnings("deprecation")
		public void setDayOrNight(boolean day) {
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				web.getSettings().setForceDark(day ? WebSettings.FORCE_DARK_OFF : WebSettings.FORCE_DARK_ON);
			}
		}

		@Override
		public void setFitScreen(boolean fit) {
			fitScreen = fit;
			WebSettings s = web.getSettings();
			s.setUseWideViewPort(fit);
			s.setLoadWithOverviewMode(fit);
		}
	};

	public WebView(Context context) {
		super(context);
		web = new android.webkit.WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		addView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		web.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler,
					String host, String realm) {
				client.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler(handler), host, realm);
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
				client.onReceivedSslError(WebView.this, new SslErrorHandler(handler),
						new com.tencent.smtt.export.external.interfaces.SslError(error));
			}

			@Override
			public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
				client.onFormResubmission(WebView.this, dontResend, resend);
			}
		});
		web.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				chrome.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				chrome.onReceivedTitle(WebView.this, title);
			}

			@Override
			public void onReceivedIcon(android.webkit.WebView view, android.graphics.Bitmap icon) {
				chrome.onReceivedIcon(WebView.this, icon);
			}
		});
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent e) {
				lastTouchX = (int) e.getX();
				lastTouchY = (int) e.getY();
				if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							readFocusedField();
						}
					}, 100);
				}
				return false;
			}
		});
	}

	/** The platform view this stand-in works on. */
	public android.webkit.WebView getSystemWebView() {
		return web;
	}

	public void setWebViewClient(WebViewClient client) {
		this.client = client != null ? client : new WebViewClient();
	}

	public void setWebChromeClient(WebChromeClient chrome) {
		this.chrome = chrome != null ? chrome : new WebChromeClient();
	}

	public void setDownloadListener(android.webkit.DownloadListener listener) {
		web.setDownloadListener(listener);
	}

	public void loadUrl(String url) {
		web.loadUrl(url);
	}

	public void postUrl(String url, byte[] postData) {
		web.postUrl(url, postData);
	}

	public void loadData(String data, String mimeType, String encoding) {
		web.loadData(data, mimeType, encoding);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void evaluateJavascript(String script, final ValueCallback<String> callback) {
		web.evaluateJavascript(script, callback == null ? null : new android.webkit.ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				callback.onReceiveValue(value);
			}
		});
	}

	public String getUrl() {
		return web.getUrl();
	}

	public String getOriginalUrl() {
		return web.getOriginalUrl();
	}

	public String getTitle() {
		return web.getTitle();
	}

	public int getProgress() {
		return web.getProgress();
	}

	public boolean canGoBack() {
		return web.canGoBack();
	}

	public void goBack() {
		web.goBack();
	}

	public boolean canGoForward() {
		return web.canGoForward();
	}

	public void goForward() {
		web.goForward();
	}

	public void reload() {
		web.reload();
	}

	public void stopLoading() {
		web.stopLoading();
	}

	public void onPause() {
		web.onPause();
	}

	public void onResume() {
		web.onResume();
	}

	public void destroy() {
		removeView(web);
		web.destroy();
	}

	public boolean pageUp(boolean top) {
		return web.pageUp(top);
	}

	public boolean pageDown(boolean bottom) {
		return web.pageDown(bottom);
	}

	public int getContentHeight() {
		return web.getContentHeight();
	}

	public int getWebScrollY() {
		return web.getScrollY();
	}

	public void clearTextEntry() {
		web.clearFocus();
		focusText = "";
		focusIsPassword = false;
	}

	/** Reads the focused field of the page (its text and whether it is a password field). */
	public void readFocusedField() {
		web.evaluateJavascript("(function(){var e=document.activeElement;return e?[e.type||'',e.value||''].join('\\n'):'';})()",
				new android.webkit.ValueCallback<String>() {
					@Override
					public void onReceiveValue(String v) {
						if (v == null || v.length() < 2) {
							return;
						}
						String s = v.substring(1, v.length() - 1).replace("\\n", "\n");
						int nl = s.indexOf('\n');
						focusIsPassword = nl > 0 && "password".equals(s.substring(0, nl));
						focusText = nl >= 0 ? s.substring(nl + 1) : "";
					}
				});
	}

	public void clearHistory() {
		web.clearHistory();
	}

	public String[] getHttpAuthUsernamePassword(String host, String realm) {
		return web.getHttpAuthUsernamePassword(host, realm);
	}

	public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
		web.setHttpAuthUsernamePassword(host, realm, username, password);
	}

	public void addJavascriptInterface(Object object, String name) {
		web.addJavascriptInterface(object, name);
	}

	/** A long press lands on the view that takes the touches, which hands it on here. */
	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		super.setOnLongClickListener(l);
		web.setOnLongClickListener(l);
	}

	/** What lies under the last touch on the page. */
	public IX5WebViewBase.HitTestResult getHitTestResult() {
		return IX5WebViewBase.HitTestResult.from(web.getHitTestResult(), new Point(lastTouchX, lastTouchY));
	}

	public void pasteText(String text) {
		if (text != null) {
			web.evaluateJavascript("document.execCommand('insertText',false," + org.json.JSONObject.quote(text) + ")", null);
		}
	}

	/** The engine's own interface of this view. */
	public IX5WebView getX5WebViewExtension() {
		return this;
	}

	@Override
	public IH5VideoProxy getActiveVideoProxy() {
		return null;
	}

	@Override
	public boolean isPluginFullScreen() {
		return false;
	}

	@Override
	public void dumpDisplayTree() {
		dump(web, 0);
	}

	private static void dump(View v, int depth) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		Log.d("WebView", sb.append(v.getClass().getSimpleName()).append(' ').append(v.getWidth()).append('x')
				.append(v.getHeight()).toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1);
			}
		}
	}

	@Override
	public IX5WebSettingsExtension getSettingsExtension() {
		return settingsExtension;
	}

	@Override
	public IX5WebSettings getSettings() {
		return settings;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * The platform's view gives no synchronous access to the focused field, so the text is what
	 * the last script read of it left ("" before).
	 */
	@Override
	public String getFocusCandidateText() {
		return focusText;
	}

	@Override
	public boolean inputNodeIsPasswordType() {
		return focusIsPassword;
	}

	/** Opens the image under the point as the page itself. */
	@Override
	public void showImage(int x, int y) {
		android.webkit.WebView.HitTestResult r = web.getHitTestResult();
		if (r != null && r.getExtra() != null && (r.getType() == IX5WebViewBase.HitTestResult.IMAGE_TYPE
				|| r.getType() == IX5WebViewBase.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			web.loadUrl(r.getExtra());
		}
	}
}
