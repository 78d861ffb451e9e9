/*
 * Builds and configures BrowserWebView pages. createWebView sizes the view and applies
 * setupWebView's shared settings. It then attaches chrome, page and download clients tied to the
 * listener, and finally adds JavaScript interfaces chosen by the kind of URL being opened.
 * setupWebView applies image, font, password, zoom, storage, file-access and user-agent settings,
 * choosing calls by SDK level, and several setters are called by name through ReflectionUtils.
 */
package com.tencent.mtt.browser.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;

import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.page.WebPageContainer;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.prefs.ImageLoadManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.webapp.AppResources;
import com.tencent.mtt.browser.webapp.JsBridge;
import com.tencent.mtt.browser.webapp.JsHost;
import com.tencent.mtt.browser.webapp.MttJsInterface;
import com.tencent.mtt.browser.webapp.PushJsInterface;
import com.tencent.mtt.browser.webapp.X5JsInterface;
import com.tencent.mtt.browser.jsapi.ShareBridge;

import java.io.File;

public class WebViewFactory {
	
	/**
	 * Lays the new WebView out to the size of the listener's view, or else of the layer's view.
	 */
	public static BrowserWebView createWebView(WebViewListener listener, WebPageContainer layer, String url) {
		View window = listener.getContainerView();
		// The page is created on the current activity from FunctionWindowManager.
		QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
		BrowserWebView page = new BrowserWebView(activity);
		page.setListener(listener);		
		
		if (window != null) {
			// Gives the view a size before it is attached, e.g. a 720x1280 container yields a
			// 720x1280 page. With neither a container view nor a layer content view, it stays
			// unsized.
			page.layout(0, 0, window.getWidth(), window.getHeight());
		} else {
			if (layer != null && layer.getContentView() != null) {
				page.layout(0, 0, layer.getContentView().getWidth(), layer.getContentView().getHeight());
			}
		}
		
		// Full setup (simpleRequirement false), so the user's font size is applied.
		setupWebView(activity, page, false);
		
		// SDK levels above 4 get ChromeClientHigh; level 4 and below get ChromeClientLegacy.
		if(DeviceUtils.getSdkVersion() > 4) {
			page.setWebChromeClient(new ChromeClientHigh(listener));
		}
		else {
			page.setWebChromeClient(new ChromeClientLegacy(listener));
		}
		
		page.setWebViewClient(new BrowserWebViewClient(listener));
		page.setDownloadListener(new DownloadHandler(listener, page));
		
		// One branch at most applies, tested in order. File URLs have JavaScript turned off again
		// after setupWebView enabled it. Trusted URLs get the full interface set, share hosts get
		// only ShareBridge as "x5mtt", and cloud hosts get AppResources as "baiduyun". Any other
		// URL gets no interfaces.
		if(UrlUtils.isFileUrl(url)) {
			page.getSettings().setJavaScriptEnabled(false);
		}
		else if(UrlUtils2.isTrustedUrl(url, false)) {			
			addJavascriptInterfaces(listener, page);
		}
		else if(JsHost.isShareHost(url)) {
			JsBridge bridgeHost = page.getJsBridge();
			if(bridgeHost != null) {
				page.addJavascriptInterface(new ShareBridge(bridgeHost), "x5mtt");
			}
		} else if(JsHost.isCloudHost(url)) {
			page.addJavascriptInterface(new AppResources(), "baiduyun");
		}
		
		return page;
	}
	
	/**
	 * Enables database and geolocation storage and places both under the app files dir, e.g.
	 * <filesDir>/app_database. When getFilesDir returns null, the paths are not set.
	 */
	private static void configureDatabase(Context context, WebSettings settings) {
		Boolean trueValue = true;
		
		ReflectionUtils.invokeInstance(settings, "setDatabaseEnabled", new Class[] { boolean.class }, trueValue);
		ReflectionUtils.invokeInstance(settings, "setGeolocationEnabled", new Class[] { boolean.class }, trueValue);
		
		File filesDir = context.getFilesDir();
		
		if(filesDir != null) {
			ReflectionUtils.invokeInstance(settings, "setDatabasePath", new Class[] { String.class }, filesDir.getPath() + "/app_database");
			ReflectionUtils.invokeInstance(settings, "setGeolocationDatabasePath", new Class[] { String.class }, filesDir.getPath() + "/app_geolocationdatabase");
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void setupWebView(Context context, BaseWebView webView, boolean simpleRequirement) {
		WebSettings settings;
		SettingManager settigSettings;
		ImageLoadManager imageLoadSettings;
		
		webView.setVerticalScrollbarOverlay(true);
		
		settigSettings = SettingManager.getInstance();
		imageLoadSettings = ImageLoadManager.getInstance();
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadsImagesAutomatically(imageLoadSettings.shouldLoadImage());
		settings.setBlockNetworkImage(imageLoadSettings.shouldBlockImage());


		if (simpleRequirement) {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			// apply font-scale
			int fontSize = GeneralPrefs.getInstance().getFontSize();
			// SDK 14 and up uses a percentage zoom from TextScale.toTextZoom; older levels use the
			// coarser TextSize from TextScale.toTextSize.
			if(DeviceUtils.getSdkVersion() >= 14)
				settings.setTextZoom(TextScale.toTextZoom(fontSize));
			else
				settings.setTextSize(TextScale.toTextSize(fontSize));
		}
		
		// Password saving is on for every save mode except 3.
		if (settigSettings.getSavePasswordMode() != 3) {
			settings.setSavePassword(true);
		} else {
			settings.setSavePassword(false);
		}
		
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		
		// Built-in zoom stays on for pinch zoom, but the on-screen buttons are hidden. From SDK 11
		// this is done with setDisplayZoomControls; on 4 to 10 the reflected
		// ZoomButtonsController's controls get a 0x0 layout.
		if(DeviceUtils.getSdkVersion() >= 11) { // 3.0
			settings.setDisplayZoomControls(false);
		}
		else if(DeviceUtils.getSdkVersion() >= 4) { // 1.6
			Object o = ReflectionUtils.invokeInstance(webView, "getZoomButtonsController");
			
			if(o instanceof ZoomButtonsController) {
				((ZoomButtonsController)o).getZoomControls().setLayoutParams(new FrameLayout.LayoutParams(0, 0));
			}
		}
		
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		/**
		 * To make WebPage can scale to width of the display.
		 */
		enableOverviewMode(settings);
		
		// Storage is enabled by SDK level: 5 and up for databases, 7 and up for app cache and DOM
		// storage.
		if(DeviceUtils.getSdkVersion() >= 5) { // 2.0
			configureDatabase(context, settings);
		}
		if(DeviceUtils.getSdkVersion() >= 7) { // 2.1
			configureAppCache(context, settings);
		}
		// SDK 14 and up stops file URLs from reading other files or origins. Below 14, content
		// access and file access are turned off, replacing the setAllowFileAccess(true) made
		// earlier.
		if(DeviceUtils.getSdkVersion() >= 14) { // 4.0
			disableUniversalFileAccess(settings);
		}
		else {
			disableContentAccess(settings);
		}
		
		// The platform's default user agent is passed through UserAgentUtils2.getUserAgent and the
		// result replaces it.
		String ua = settings.getUserAgentString();
		ua = UserAgentUtils2.getUserAgent(ua);
		settings.setUserAgentString(ua);
	}
	
	private static void enableOverviewMode(WebSettings settings) {
		Boolean trueValue = true;
		ReflectionUtils.invokeInstance(settings, "setLoadWithOverviewMode", new Class[] { boolean.class }, trueValue);
	}
	
	/**
	 * "x5mtt" and "mtt" are always added on the view's JsBridge, and "push" only when a listener
	 * is given. createWebView calls this only for trusted URLs.
	 */
	public static void addJavascriptInterfaces(WebViewListener listener, BaseWebView webView) {
		JsBridge bridgeHost = webView.getJsBridge();
		webView.addJavascriptInterface(new X5JsInterface(bridgeHost), "x5mtt");
		webView.addJavascriptInterface(new MttJsInterface(bridgeHost), "mtt");
		
		if(listener != null) {
			webView.addJavascriptInterface(new PushJsInterface(bridgeHost), "push");
		}
	}
	
	/**
	 * Enables app cache and DOM storage with the largest possible cache size, Long.MAX_VALUE. The
	 * cache is placed at <filesDir>/app_cache when a files dir exists.
	 */
	private static void configureAppCache(Context context, WebSettings settings) {
		Boolean trueValue = true;
		
		ReflectionUtils.invokeInstance(settings, "setAppCacheEnabled", new Class[] { boolean.class }, trueValue);
		ReflectionUtils.invokeInstance(settings, "setDomStorageEnabled", new Class[] { boolean.class }, trueValue);
		ReflectionUtils.invokeInstance(settings, "setAppCacheMaxSize", new Class[] { long.class }, Long.MAX_VALUE);
		
		File filesDir = context.getFilesDir();
		
		if(filesDir != null) {
			ReflectionUtils.invokeInstance(settings, "setAppCachePath", new Class[] { String.class }, filesDir.getPath() + "/app_cache");
		}
	}
	
	private static void disableUniversalFileAccess(WebSettings settings) {
		Boolean falseValue = false;
		
		ReflectionUtils.invokeInstance(settings, "setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class }, falseValue);
		ReflectionUtils.invokeInstance(settings, "setAllowFileAccessFromFileURLs", new Class[] { boolean.class }, falseValue);
	}
	
	private static void disableContentAccess(WebSettings settings) {
		Boolean falseValue = false;
		
		ReflectionUtils.invokeInstance(settings, "setAllowContentAccess", new Class[] { boolean.class }, falseValue);
		ReflectionUtils.invokeInstance(settings, "setAllowFileAccess", new Class[] { boolean.class }, falseValue);
	}
}
