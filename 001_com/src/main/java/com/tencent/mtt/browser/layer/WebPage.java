package com.tencent.mtt.browser.layer;

import android.view.View;

import com.tencent.mtt.browser.share.ShareData;

/**
 * A page shown in a tab window (MainFrame): a web page or a native page. Capabilities (can): 1 add
 * a bookmark, 2 share to a messenger, 4 full screen, 5 without images, 7 reload, 9 share.
 */
public interface WebPage {
	enum SnapshotMode {
		NONE, VISIBLE, FULL
	}

	View getView();

	void loadUrl(String url);

	String getUrl();

	String getTitle();

	void active();

	void deactive();

	boolean canGoBack();

	void goBack();

	boolean canGoForward();

	void goForward();

	void reload();

	void stopLoading();

	void destroy();

	boolean can(int capability);

	/** The page changes its own look for the skin (and tells the listener when done). */
	boolean isSwitchSkinByMyself();

	void setSkinChangeListener(com.tencent.mtt.browser.menu.SkinChangeListener listener);

	/** What sharing the page sends, or null when it cannot be shared. */
	ShareData getShareBundle();

	/** The page is the home page (its address is qb://home). */
	default boolean isHomePage() {
		String url = getUrl();
		return url != null && url.toLowerCase().startsWith("qb://home");
	}
}
