package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.setting.prefs.FontSizeManager;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.webview.TextScale;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * The web page of a tab window: the engine's web view, with X5WebViewClient for its page
 * callbacks (history, errors, authentication, SSL) and the page's title and progress kept here.
 */
public class X5WebView extends FrameLayout implements WebPage, FontSizeManager.FontSizeListener {

	/** Told of the page's load steps. */
	public interface PageObserver {
		void onPageStarted(X5WebView view, String url, Bitmap favicon);

		void onPageFinished(X5WebView view, String url);

		void onReceivedError(X5WebView view, int errorCode, String description, String failingUrl);
	}

	/** Hands the load steps to the listeners added to the page. */
	public class PageObservers implements PageObserver {
		final ArrayList<PageObserver> observers = new ArrayList<PageObserver>();

		@Override
		public void onPageStarted(X5WebView view, String url, Bitmap favicon) {
			for (PageObserver o : new ArrayList<PageObserver>(observers)) {
				o.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(X5WebView view, String url) {
			for (PageObserver o : new ArrayList<PageObserver>(observers)) {
				o.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(X5WebView view, int errorCode, String description, String failingUrl) {
			for (PageObserver o : new ArrayList<PageObserver>(observers)) {
				o.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	public final PageObservers pageObserver = new PageObservers();
	/** The first page that finishes asks the engine for its deferred start work. */
	public boolean needEngineInit = true;
	/** A failed load is shown as an error page. */
	public boolean needHandleError = true;

	private final MainFrame window;
	private WebView webView;
	private final X5WebViewClient client;
	private String title = "";
	private String url = "";
	private int progress = 0;
	private boolean loading = false;
	private boolean urlChanged = false;
	private boolean active = false;
	private boolean showDebugInfo = false;

	public X5WebView(Context context, MainFrame window) {
		super(context);
		this.window = window;
		this.webView = new WebView(context);
		this.client = new X5WebViewClient(this);
		webView.setWebViewClient(client);
		webView.setDownloadListener(new com.tencent.mtt.browser.webview.DownloadHandler(null, this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress = newProgress;
				if (active) {
					BrowserEngine2.getInstance().getEngine().setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String t) {
				title = t == null ? "" : t;
			}

			@Override
			public void onReceivedIcon(WebView view, android.graphics.Bitmap icon) {
				com.tencent.mtt.browser.engine.BitmapManager.getInstance().putWebIcon(view.getUrl(), icon);
			}
		});
		try {
			webView.getSettings().setUserAgent(UserAgentUtils2.getDefaultUserAgent());
		} catch (Exception e) {
		}
		webView.getSettings().setTextZoom(TextScale.toTextZoom(GeneralPrefs.getInstance().getFontSize()));
		setLoadImage(com.tencent.mtt.browser.setting.prefs.ImageLoadManager.getInstance().getLoadImageSetting());
		FontSizeManager.getInstance().addListener(this);
		webView.setOnLongClickListener(new X5WebViewContextMenu(this));
		com.tencent.mtt.browser.webapp.JsBridge bridgeHost = new com.tencent.mtt.browser.webapp.JsBridge(webView.getSystemWebView());
		webView.addJavascriptInterface(new com.tencent.mtt.browser.webapp.X5JsInterface(bridgeHost), "x5mtt");
		webView.addJavascriptInterface(new com.tencent.mtt.browser.webapp.MttJsInterface(bridgeHost), "mtt");
		webView.addJavascriptInterface(new com.tencent.mtt.browser.webapp.PushJsInterface(bridgeHost), "push");
		addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Shows the view's pages dark in night mode, as the skin says. */
	public static void applyNightMode(X5WebView view) {
		if (view != null && view.webView != null && view.webView.getSettingsExtension() != null) {
			view.webView.getSettingsExtension().setDayOrNight(
					!com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper.getInstance().isNightMode());
		}
	}

	/** The index of the slot at the given offset from the current one in a ring of slots. */
	public static int indexOf(int[] offsets, int offset) {
		for (int i = 0; i < offsets.length; i++) {
			if (offsets[i] == offset) {
				return i;
			}
		}
		return -1;
	}

	public MainFrame getMainFrame() {
		return window;
	}

	public X5WebViewClient getClient() {
		return client;
	}

	/** The engine's web view of the page. */
	public WebView getCurrentWebView() {
		return webView;
	}

	/** The engine's web view itself. */
	public WebView getRealWebView() {
		return webView;
	}

	public IX5WebView getX5WebView() {
		return webView != null ? webView.getX5WebViewExtension() : null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void loadUrl(String url) {
		if (webView == null || TextUtils.isEmpty(url)) {
			return;
		}
		if (!url.startsWith("javascript:")) {
			this.url = url;
		}
		if (com.tencent.mtt.browser.webapp.JsHost.isCloudHost(url)) {
			webView.addJavascriptInterface(new com.tencent.mtt.browser.webapp.AppResources(), "baiduyun");
		}
		webView.loadUrl(url);
	}

	public void postUrl(String url, byte[] data) {
		if (webView != null) {
			this.url = url;
			webView.postUrl(url, data);
		}
	}

	public void loadData(String data, String mimeType, String encoding) {
		if (webView != null) {
			webView.loadData(data, mimeType, encoding);
		}
	}

	public void runJavaScript(String script, ValueCallback<String> callback) {
		if (webView != null) {
			webView.evaluateJavascript(script, callback);
		}
	}

	@Override
	public String getUrl() {
		String u = webView != null ? webView.getUrl() : null;
		return !TextUtils.isEmpty(u) ? u : url;
	}

	@Override
	public String getTitle() {
		String t = webView != null ? webView.getTitle() : null;
		return !TextUtils.isEmpty(t) ? t : title;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isUrlChanged() {
		return urlChanged;
	}

	public void setUrlChanged(boolean changed) {
		this.urlChanged = changed;
	}

	public void onPageLoadStarted(String url) {
		loading = true;
		progress = 0;
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
		window.onPageStateChanged();
	}

	public void onPageLoadFinished(String url) {
		loading = false;
		progress = 100;
		window.onPageStateChanged();
		if (active) {
			BrowserEngine2.getInstance().getEngine().setProgress(100);
		}
	}

	/** A failed load shows the engine's error text in the page. */
	public void handleLoadError() {
		loading = false;
		if (webView != null) {
			webView.loadData("<html><body><h3>" + TextUtils.htmlEncode(getUrl()) + "</h3></body></html>",
					"text/html", "utf-8");
		}
	}

	/** A new page drops the focus left on a link of the old one. */
	public void resetLinkState(String url) {
		if (webView != null) {
			webView.clearFocus();
		}
	}

	/** Asks the user for the site's name and password, and hands them to the engine. */
	public void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm,
			String title, String name, String password, int flags) {
		HttpAuthDialog dialog = new HttpAuthDialog(getContext());
		dialog.configure(title != null ? title : host, name, password, new HttpAuthDialog.AuthCallback() {
			@Override
			public void onCancel() {
				handler.cancel();
			}

			@Override
			public void onConfirm(String userName, String pwd) {
				if (webView != null) {
					webView.setHttpAuthUsernamePassword(host, realm, userName, pwd);
				}
				handler.proceed(userName, pwd);
			}
		});
		dialog.show();
	}

	public boolean isFullScreen() {
		return getX5WebView() != null && getX5WebView().isPluginFullScreen();
	}

	public void setShowDebugInfo(boolean show) {
		this.showDebugInfo = show;
		if (show && getX5WebView() != null) {
			getX5WebView().dumpDisplayTree();
		}
	}

	/**
	 * Translates the page: action 0 shows the translation, 1 goes back to the original. Set by
	 * the engine part that offers translation for the page's language.
	 */
	public interface TranslateHelper {
		void doTranslateAction(int action);
	}

	private TranslateHelper translateHelper;

	public void setTranslateHelper(TranslateHelper helper) {
		translateHelper = helper;
	}

	/** Null while no translation is offered for the page. */
	public TranslateHelper getTranslateHelper() {
		return translateHelper;
	}

	/** The font size chosen in the settings applies to the page at once. */
	@Override
	public void onFontSizeChanged(boolean reverse, int lastSize, int newSize) {
		if (webView != null) {
			webView.getSettings().setTextZoom(TextScale.toTextZoom(newSize));
		}
	}

	public void setLoadImage(boolean load) {
		if (webView != null) {
			webView.getSettings().setLoadsImagesAutomatically(load);
		}
	}

	public void setSavePassword(boolean save) {
		if (webView != null) {
			webView.getSettings().setSavePassword(save);
		}
	}

	public boolean pageUp(boolean top) {
		return webView != null && webView.pageUp(top);
	}

	public boolean pageDown(boolean bottom) {
		return webView != null && webView.pageDown(bottom);
	}

	public int getPageScrollY() {
		return webView != null ? webView.getWebScrollY() : 0;
	}

	public int getPageContentHeight() {
		return webView != null ? webView.getContentHeight() : 0;
	}

	@Override
	public void active() {
		active = true;
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void deactive() {
		active = false;
	}

	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
	}

	public void onResume() {
		if (webView != null && active) {
			webView.onResume();
		}
	}

	@Override
	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	@Override
	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	@Override
	public boolean canGoForward() {
		return webView != null && webView.canGoForward();
	}

	@Override
	public void goForward() {
		if (webView != null) {
			webView.goForward();
		}
	}

	@Override
	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public void stopLoading() {
		if (webView != null) {
			webView.stopLoading();
			loading = false;
		}
	}

	/** A site draws its own page: the browser's skin does not change it. */
	@Override
	public boolean isSwitchSkinByMyself() {
		return false;
	}

	@Override
	public void setSkinChangeListener(com.tencent.mtt.browser.menu.SkinChangeListener listener) {
	}

	/** A web page can do all the page actions. */
	@Override
	public boolean can(int capability) {
		return webView != null;
	}

	@Override
	public ShareData getShareBundle() {
		String u = getUrl();
		if (TextUtils.isEmpty(u)) {
			return null;
		}
		return new ShareData().setTitle(getTitle()).setUrl(u).setPage(this);
	}

	/** Shares the page's data (from: where the share was asked for). */
	public void share(ShareData data, String from, Object extra) {
		if (data != null) {
			BrowserEngine2.getInstance().postShareData(data);
		}
	}

	@Override
	public void destroy() {
		FontSizeManager.getInstance().removeListener(this);
		if (webView != null) {
			removeView(webView);
			webView.destroy();
			webView = null;
		}
	}
}
