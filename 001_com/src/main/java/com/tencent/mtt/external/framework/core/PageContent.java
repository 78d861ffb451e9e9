/*
 * Declares what a window asks of a native page's content: its view and address, loading and
 * history steps, lifecycle calls, skin and setting changes, audio and several snapshot forms. Only
 * the two snapshot helpers have bodies. They bracket a snapshot draw on the page view, with
 * prepareSnapshotDraw before it and finishSnapshotDraw after it. Both do nothing when getPageView
 * returns null.
 */
package com.tencent.mtt.external.framework.core;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.view.View;

import com.tencent.mtt.browser.layer.PageClient;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.menu.MenuListener;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.share.ShareData;

/**
 * The content of a native page (qb://...) as its window drives it: loading, history, lifecycle,
 * snapshots for the window list and the next start.
 */
public interface PageContent {
	View getPageView();

	void loadUrl(String url);

	String getUrl();

	String getTitle();

	String getRestoreUrl();

	boolean canHandleUrl(String url);

	boolean isHomePage();

	void active();

	void deactive();

	boolean isPageActive();

	void onStart();

	void onStop();

	void destroy();

	void shutdown();

	void reload();

	void stopLoading();

	boolean canGoBack();

	boolean canGoForward();

	void back(boolean changeFlag);

	void forward();

	boolean pageUp(boolean changeFlag);

	boolean pageDown(boolean changeFlag);

	boolean can(int what);

	boolean isSelectMode();

	void removeSelectionView();

	boolean isSwitchSkinByMyself();

	void setSkinChangeListener(MenuListener listener);

	void onSkinChanged();

	void refreshSkin();

	void onWebColorChanged();

	void onImageLoadConfigChanged();

	void setGestureBackForwardDisabled(boolean disabled);

	boolean needsGetureBackForwardAnimation(int direction, boolean byGesture);

	void setWebViewClient(PageClient client);

	BrowserTabInfo getAddressBarDataSource();

	ShareData getShareBundle();

	void playAudio();

	void pauseAudio();

	Picture snapshotVisible(int scale, int maxHeight, WebPage.SnapshotMode mode, int flags);

	Bitmap snapshotVisibleUsingBitmap(int maxWidth, int maxHeight, WebPage.SnapshotMode mode, int flags);

	void snapshotVisibleUsingBitmap(Bitmap bitmap, WebPage.SnapshotMode mode, int flags);

	Picture snapshotWholePage(int maxWidth, int maxHeight, WebPage.SnapshotMode mode, int flags);

	Bitmap snapshotWholePageUsingBitmap(int maxWidth, int maxHeight, WebPage.SnapshotMode mode, int flags);

	/**
	 * Before drawing a snapshot: animations that would show half-way are finished.
	 */
	default void prepareSnapshotDraw() {
		// getPageView is asked once for the null test and again for the call; clearAnimation
		// cancels the view's animation so the capture is not taken from an animation frame.
		if (getPageView() != null)
			getPageView().clearAnimation();
	}

	/**
	 * Call after the snapshot is drawn, paired with prepareSnapshotDraw: invalidate schedules a
	 * fresh draw of the view on screen, and a content without a view is skipped.
	 */
	default void finishSnapshotDraw() {
		if (getPageView() != null)
			getPageView().invalidate();
	}
}
