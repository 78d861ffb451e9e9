package com.tencent.mtt.browser.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.PageFactory;
import com.tencent.mtt.boot.browser.LaunchHelper;
import com.tencent.mtt.browser.multiwindow.WindowBackground;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.external.page.view.ExternalPageView;

/**
 * A tab window. It shows either the home page or a web page (X5WebView); the web page keeps its
 * own back/forward history, and going back from its first entry returns to home. Window ids
 * start at TabWindowManager.FIRST_WINDOW_ID.
 * Window types: 0 a blank (home) window, 1 a new window, 2 a window for a page, 3 a window of a
 * page with an attachment-less open type 124. The window's view (getView) is what the tab
 * container shows.
 */
public class MainFrame implements WindowBackground, BrowserPage {
	private static int nextWindowId = TabWindowManager.FIRST_WINDOW_ID;

	private final int windowId;
	private final TabContainer container;
	private final byte windowType;
	private byte openType = 0;
	private int hostWindowId = -1;
	private String appId = "";
	private X5WebView webPage;
	private View homeView;
	private View extPage;
	private boolean active = false;
	private boolean loadImage = true;
	private BrowserTabInfo tabInfo;
	private String recycledUrl;
	private BrowserBackModel backModel;
	/** The web page came over the extension page (a feeds item opened): back from its first entry shows that page again. */
	private boolean webOverExtPage;
	private com.tencent.mtt.search.guide.SearchGuideManager searchGuide;

	private final FrameLayout view;

	public MainFrame(Context context, TabContainer container, byte windowType) {
		this.view = new FrameLayout(context);
		this.container = container;
		this.windowType = windowType;
		this.windowId = nextWindowId++;
		this.tabInfo = new BrowserTabInfo(this);
		if (windowType == 0 || windowType == 1) {
			loadHome(null, null);
		}
	}

	public int getWindowId() {
		return windowId;
	}

	/** The view of the window, shown in the tab container. */
	public View getView() {
		return view;
	}

	/** Lays the window out again (after a rotation back to portrait). */
	public void relayout() {
		view.requestLayout();
		view.invalidate();
	}

	public Context getContext() {
		return view.getContext();
	}

	public ViewParent getParent() {
		return view.getParent();
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	public int getVisibility() {
		return view.getVisibility();
	}

	public void bringToFront() {
		view.bringToFront();
	}

	public void requestLayout() {
		view.requestLayout();
	}

	public void invalidate() {
		view.invalidate();
	}

	void addView(View child, ViewGroup.LayoutParams params) {
		view.addView(child, params);
	}

	void removeView(View child) {
		view.removeView(child);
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
		if (extPage != null) {
			extPage.setVisibility(View.INVISIBLE);
		}
		if (webPage != null) {
			webPage.setVisibility(View.INVISIBLE);
			webPage.deactive();
		}
		onPageStateChanged();
	}

	@Override
	public boolean isStartPage() {
		return isHomeShowing();
	}

	public boolean isHomePage() {
		return isHomeShowing();
	}

	/** Back, forward and the address changed: the toolbar of the current window shows it. */
	public void onPageStateChanged() {
		tabInfo.update();
		if (active && BrowserToolBar.hasInstance()) {
			BrowserToolBar.getInstance(getContext()).setPageController(tabInfo);
		}
	}

	public boolean isHomeShowing() {
		return homeView != null && homeView.getParent() == view && homeView.getVisibility() == View.VISIBLE
				&& (webPage == null || webPage.getVisibility() != View.VISIBLE);
	}

	private X5WebView ensureWebPage() {
		WebPage shown = getWebPage();
		if (shown == null || shown == (Object) extPage) {
			webOverExtPage = shown != null;
		}
		if (webPage == null) {
			recycledUrl = null;
			webPage = new X5WebView(getContext(), this);
			addView(webPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		webPage.setVisibility(View.VISIBLE);
		webPage.bringToFront();
		if (extPage != null) {
			extPage.setVisibility(View.INVISIBLE);
		}
		if (homeView != null && homeView.getParent() == view) {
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
		backModel = request.backModel instanceof BrowserBackModel ? (BrowserBackModel) request.backModel : null;
		WebPage page = new PageFactory(getContext(), null).obtain(request.url, null).page;
		if (page instanceof View) {
			extPage = (View) page;
			if (extPage.getParent() != view) {
				if (extPage.getParent() instanceof ViewGroup) {
					((ViewGroup) extPage.getParent()).removeView(extPage);
				}
				addView(extPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			extPage.setVisibility(View.VISIBLE);
			extPage.bringToFront();
			if (homeView != null) {
				homeView.setVisibility(View.INVISIBLE);
			}
			// The window shows another kind of page, as when a web page starts: the tips go.
			FileListManager.getInstance().onWindowTypeChanged(0);
			page.loadUrl(request.url);
			page.active();
			onPageStateChanged();
			return;
		}
		// Any other address takes a page link's way first: UrlHandler opens what is no web page in
		// its window or app; what it leaves loads here, fixed (a bare address as http://).
		String url = com.tencent.mtt.browser.url.UrlHandler.preprocessUrl(request.url);
		if (!com.tencent.common.utils.UrlUtils.isWebUrl(url) && com.tencent.mtt.browser.url.UrlHandler.handleUrl(url, false)) {
			return;
		}
		ensureWebPage().loadUrl(url);
	}

	public void loadUrl(String url) {
		load(new OpenRequest(url));
	}

	public void loadPostData(OpenRequest request) {
		if (request == null || request.postData == null) {
			return;
		}
		ensureWebPage().postUrl(request.postData.url, request.postData.data != null ? request.postData.data.toByteArray() : null);
	}

	public void loadData(String data, String mimeType, String encoding) {
		ensureWebPage().loadData(data, mimeType, encoding);
	}

	/** The page shown, or null while home shows. */
	public WebPage getWebPage() {
		return isHomeShowing() ? null : extPage != null && extPage.getVisibility() == View.VISIBLE ? (WebPage) extPage : webPage;
	}

	public WebPage getCurrentPage() {
		return getWebPage();
	}

	/** The page shown changes its own look when the skin is switched. */
	public boolean isSwitchSkinByMyself() {
		WebPage page = getCurrentPage();
		return page != null && page.isSwitchSkinByMyself();
	}

	public void setSkinChangeListener(com.tencent.mtt.browser.menu.SkinChangeListener listener) {
		WebPage page = getCurrentPage();
		if (page != null) {
			page.setSkinChangeListener(listener);
		}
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

	/** The guide of this window's searches (popups of words to search next). */
	public com.tencent.mtt.search.guide.SearchGuideManager getSearchGuideManager() {
		if (searchGuide == null) {
			searchGuide = new com.tencent.mtt.search.guide.SearchGuideManager(this);
		}
		return searchGuide;
	}

	public boolean canGoBack() {
		return getWebPage() != null;
	}

	/**
	 * Back in the page's history; from its first entry back where the page's opener wants (its
	 * back model), else to the extension page it came over, else to home.
	 */
	public void goBack() {
		WebPage page = getWebPage();
		if (page == null) {
			return;
		}
		if (page.canGoBack()) {
			page.goBack();
		} else if (backModel == null || !backModel.onBack(this)) {
			if (page == webPage && webOverExtPage) {
				webOverExtPage = false;
				webPage.setVisibility(View.INVISIBLE);
				webPage.deactive();
				extPage.setVisibility(View.VISIBLE);
				extPage.bringToFront();
				onPageStateChanged();
			} else {
				loadHome(null, null);
			}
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
		if (active) {
			onPageStateChanged();
		}
		if (active && recycledUrl != null) {
			String url = recycledUrl;
			ensureWebPage().loadUrl(url);
		}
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
		if (homeView != null && homeView.getParent() == view) {
			removeView(homeView);
		}
		if (webPage != null) {
			removeView(webPage);
			webPage.destroy();
			webPage = null;
		}
	}

	/** Draws the window as it is, behind the window switcher. */
	@Override
	public void draw(Canvas canvas) {
		view.draw(canvas);
	}

	/** A picture of the window for the switcher, or null before it was laid out. */
	@Override
	public Drawable getPlaceholder() {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		view.draw(new Canvas(bmp));
		return new BitmapDrawable(view.getResources(), bmp);
	}

	/** The page of a plug-in part shown, if the page shown is one. */
	public ExternalPageView getExternalPage() {
		WebPage page = getWebPage();
		return page instanceof ExternalPageView ? (ExternalPageView) page : null;
	}

	/** Hides or shows the window's content (while a full-screen layer covers it). */
	public void setContentShown(boolean shown) {
		view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
	}

	/** Closes the page shown and goes back to home. */
	public void dismiss(boolean animate) {
		if (!isHomeShowing()) {
			loadHome(null, null);
		}
	}

	/** Low memory: windows in the back pause their page. */
	public void trimMemory(boolean current) {
		if (!current) {
			pause();
		}
	}

	/** Memory is short: a window in the back drops its page, which loads again when shown. */
	public void forceRecycle(boolean current) {
		if (!current && webPage != null) {
			String url = webPage.getUrl();
			boolean homeShown = isHomeShowing();
			removeView(webPage);
			webPage.destroy();
			webPage = null;
			recycledUrl = homeShown || TextUtils.isEmpty(url) ? null : url;
		}
	}

	public void onTabSelect(boolean selected, int index) {
		if (selected && webPage != null && !isHomeShowing()) {
			webPage.active();
		}
	}

	public void onNightModeChanged(boolean night) {
		refreshSkin();
	}

	/** A pop-up menu over the page went away: the page takes the focus back. */
	public void onPopupMenuDismissed() {
		if (webPage != null && !isHomeShowing()) {
			webPage.requestFocus();
		}
	}

	/** State actions (BrowserEngine2.postStateChange): 0 home from the toolbar, 1 home asked by a page. */
	public void handleAction(byte action) {
		if (action == 0 || action == 1) {
			loadHome(null, null);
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
		setLoadImage(com.tencent.mtt.browser.setting.prefs.ImageLoadManager.getInstance().getLoadImageSetting());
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

	public void switchSkin(Object skin) {
		refreshSkin();
	}

	public void onProtectEyeColorChanged(int type) {
		invalidate();
	}
}
