package com.tencent.mtt.base.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.share.ShareData;

/**
 * A page the browser draws itself (not a web page) inside a ContainerPage. It has no history of
 * its own; the container moves between its pages. Subclasses fill in the parts they have.
 */
public class NativePage extends FrameLayout implements WebPage {
	protected final ContainerPage parent;
	protected final int pageType;
	protected String url = "";
	protected boolean activeState = false;

	public NativePage(Context context, FrameLayout.LayoutParams params, ContainerPage parent, int pageType) {
		super(context);
		this.parent = parent;
		this.pageType = pageType;
		if (params != null) {
			setLayoutParams(params);
		}
	}

	public ContainerPage getContainer() {
		return parent;
	}

	public int getPageType() {
		return pageType;
	}

	public View getView() {
		return this;
	}

	public void loadUrl(String url) {
		this.url = url == null ? "" : url;
	}

	public String getUrl() {
		return url;
	}

	/** The URL that brings this page back after a restart. */
	public String getRestoreUrl() {
		return getUrl();
	}

	public String getTitle() {
		return "";
	}

	public void active() {
		activeState = true;
	}

	public void deactive() {
		activeState = false;
	}

	public boolean isActive() {
		return activeState;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/** The page became visible in its window. */
	public void onViewShown() {
	}

	/** True when the page shows the URL itself instead of loading it. */
	public boolean canHandleUrl(String url) {
		return false;
	}

	public boolean isInfoContainer() {
		return false;
	}

	public boolean canGoBack() {
		return false;
	}

	public void goBack() {
	}

	public boolean canGoForward() {
		return false;
	}

	public void goForward() {
	}

	public void reload() {
	}

	public void stopLoading() {
	}

	public void destroy() {
	}

	public boolean can(int capability) {
		return capability == 7;
	}

	public ShareData getShareBundle() {
		return null;
	}

	/** Scrolls a screen up; false when the page cannot. */
	public boolean pageUp(boolean top) {
		return false;
	}

	public boolean pageDown(boolean bottom) {
		return false;
	}

	public void onImageLoadConfigChanged() {
	}

	/** The status bar colour over this page (0: the window's own). */
	public int getStatusBarColor() {
		return 0;
	}

	public Drawable getStatusBarDrawable() {
		return null;
	}

	/** Applies the current skin to the page's views. */
	public void switchSkin() {
		invalidate();
	}

	/** True when the page takes the menu key (onMenuKey). */
	public boolean interceptsMenuKey() {
		return false;
	}

	public void onMenuKey() {
	}

	private com.tencent.mtt.browser.menu.SkinChangeListener skinChangeListener;

	/** The page does not restyle itself for a skin; the window redraws it. */
	public boolean isSwitchSkinByMyself() {
		return false;
	}

	public void setSkinChangeListener(com.tencent.mtt.browser.menu.SkinChangeListener listener) {
		skinChangeListener = listener;
	}

	/** Whether a back/forward swipe in the direction animates this page (dir, finger down). */
	public boolean needsGetureBackForwardAnimation(int dir, boolean isDown) {
		return false;
	}

	/** The name statistics use for the page. */
	public String getPageSceneName() {
		return getClass().getSimpleName();
	}
}
