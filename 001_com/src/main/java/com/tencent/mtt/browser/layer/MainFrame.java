package com.tencent.mtt.browser.layer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.boot.browser.LaunchHelper;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;

/**
 * A tab window. It shows either the home page or a web page (X5WebView); the web page keeps its
 * own back/forward history, and going back from its first entry returns to home. Window ids
 * start at TabWindowManager.FIRST_WINDOW_ID.
 * Window types: 0 a blank (home) window, 1 a new window, 2 a window for a page, 3 a window of a
 * page with an attachment-less open type 124.
 */
public class MainFrame extends FrameLayout {
	private static int nextWindowId = TabWindowManager.FIRST_WINDOW_ID;

	private final int windowId;
	private final TabContainer container;
	private final byte windowType;
	private byte openType = 0;
	private int hostWindowId = -1;
	private String appId = "";
	private X5WebView webPage;
	private View homeView;
	private boolean active = false;
	private boolean loadImage = true;
	private BrowserTabInfo tabInfo;

	public MainFrame(Context context, TabContainer container, byte windowType) {
		super(context);
		this.container = container;
		this.windowType = windowType;
		this.windowId = nextWindowId++;
		if (windowType == 0 || windowType == 1) {
			loadHome(null, null);
		}
	}

	public int getWindowId() {
		return windowId;
	}

	public byte getWindowType() {
		return windowType;
	}

	public TabContainer getContainer() {
		return container;
	}

	public void setOpenType(byte openType) {
		this.openType = openType;
	}

	public byte getOpenType() {
		return openType;
	}

	public void setHostWindowId(int id) {
		this.hostWindowId = id;
	}

	public int getHostWindowId() {
		return hostWindowId;
	}

	public void setAppId(String appId) {
		this.appId = appId == null ? "" : appId;
	}

	public String getAppId() {
		return appId;
	}

	public BrowserTabInfo getTabInfo() {
		return tabInfo;
	}

	/** Shows the home page; a web page of this window stays behind it for forward. */
	public void loadHome(String url, Bundle extras) {
		homeView = HomeLoader.load(this);
		homeView.bringToFront();
		if (webPage != null) {
			webPage.setVisibility(View.INVISIBLE);
			webPage.deactive();
		}
	}

	public boolean isHomeShowing() {
		return homeView != null && homeView.getParent() == this && homeView.getVisibility() == View.VISIBLE
				&& (webPage == null || webPage.getVisibility() != View.VISIBLE);
	}

	private X5WebView ensureWebPage() {
		if (webPage == null) {
			webPage = new X5WebView(getContext(), this);
			addView(webPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		webPage.setVisibility(View.VISIBLE);
		webPage.bringToFront();
		if (homeView != null && homeView.getParent() == this) {
			homeView.setVisibility(View.INVISIBLE);
		}
		webPage.active();
		return webPage;
	}

	public void load(OpenRequest request) {
		if (request == null) {
			return;
		}
		if (request.openType == 19 || LaunchHelper.isHomeUrl(request.url)) {
			loadHome(request.url, request.extras);
			return;
		}
		ensureWebPage().loadUrl(request.url);
	}

	public void loadUrl(String url) {
		load(new OpenRequest(url));
	}

	public void loadPostData(OpenRequest request) {
		if (request == null || request.postData == null) {
			return;
		}
		ensureWebPage().postUrl(request.postData.url, request.postData.data);
	}

	public void loadData(String data, String mimeType, String encoding) {
		ensureWebPage().loadData(data, mimeType, encoding);
	}

	/** The page shown, or null while home shows. */
	public WebPage getWebPage() {
		return isHomeShowing() ? null : webPage;
	}

	public WebPage getCurrentPage() {
		return getWebPage();
	}

	public X5WebView getX5WebView() {
		return webPage;
	}

	public String getUrl() {
		WebPage page = getWebPage();
		return page != null ? page.getUrl() : "qb://home";
	}

	public String getTitle() {
		WebPage page = getWebPage();
		return page != null ? page.getTitle() : "";
	}

	/** Blank: nothing but home was ever loaded here. */
	public boolean isBlankPage() {
		return webPage == null || TextUtils.isEmpty(webPage.getUrl());
	}

	/** A window showing home is reused for the next page; one showing a page asks for a new one. */
	public boolean shouldOpenNewWindow() {
		return !isHomeShowing() && !isBlankPage();
	}

	public boolean canReuse() {
		return isBlankPage();
	}

	public void prepareReuse() {
		openType = 0;
		appId = "";
	}

	public boolean canGoBack() {
		return !isHomeShowing() && webPage != null;
	}

	/** Back in the page's history, or from its first entry back to home. */
	public void goBack() {
		if (isHomeShowing() || webPage == null) {
			return;
		}
		if (webPage.canGoBack()) {
			webPage.goBack();
		} else {
			loadHome(null, null);
		}
	}

	public boolean canGoForward() {
		return webPage != null && (isHomeShowing() || webPage.canGoForward());
	}

	/** Forward in the page's history, or from home back to the page left. */
	public void goForward() {
		if (webPage == null) {
			return;
		}
		if (isHomeShowing()) {
			ensureWebPage();
		} else if (webPage.canGoForward()) {
			webPage.goForward();
		}
	}

	public void reload() {
		if (!isHomeShowing() && webPage != null) {
			webPage.reload();
		}
	}

	public void stop() {
		if (webPage != null) {
			webPage.stopLoading();
		}
	}

	public void setActive(boolean active) {
		this.active = active;
		if (webPage != null && !isHomeShowing()) {
			if (active) {
				webPage.active();
			} else {
				webPage.deactive();
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	public void pause() {
		if (webPage != null) {
			webPage.onPause();
		}
	}

	public void resume() {
		if (webPage != null) {
			webPage.onResume();
		}
	}

	public void destroy() {
		if (homeView != null && homeView.getParent() == this) {
			removeView(homeView);
		}
		if (webPage != null) {
			removeView(webPage);
			webPage.destroy();
			webPage = null;
		}
	}

	/** Toolbar actions: 0 back, 1 forward, 2 home, 3 reload, 4 stop. */
	public void handleAction(byte action) {
		switch (action) {
			case 0:
				goBack();
				break;
			case 1:
				goForward();
				break;
			case 2:
				loadHome(null, null);
				break;
			case 3:
				reload();
				break;
			case 4:
				stop();
				break;
			default:
				break;
		}
	}

	public void setTabsVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setLoadImage(boolean enable) {
		this.loadImage = enable;
		if (webPage != null) {
			webPage.setLoadImage(enable);
		}
	}

	public void onImageLoadSettingChanged() {
		setLoadImage(loadImage);
	}

	public void setX5ProxyEnabled(boolean enabled) {
	}

	public void setAutoRemoveAds(boolean enabled) {
	}

	public void setImageQualityOption(int option) {
	}

	public void setSavePasswordEnabled(boolean enabled) {
		if (webPage != null) {
			webPage.setSavePassword(enabled);
		}
	}

	public void setSimpleWebpageEnabled(boolean enabled) {
	}

	public void refreshSkin() {
		invalidate();
	}

	public void switchSkin(String skin) {
		refreshSkin();
	}

	public void onProtectEyeColorChanged(int type) {
		invalidate();
	}
}
