/*
 * A page that holds one content view, normally a HomepageFeedsView built from the first tab of
 * FeedsPluginManager's data the first time the page is made active. Scrolling moves the content
 * view by translation: setContentScroll clamps the offset, shifts the content and the container
 * background, and derives the header state that listeners hear. active and deactive pass show and
 * hide on to the feeds view. Header, mode, refresh and idle notices go to listeners over a copy of
 * the list.
 */
package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.homepage.FeedsPluginManager;
import com.tencent.mtt.browser.homepage.data.FeedsTabInfo;
import com.tencent.mtt.browser.homepage.data.TabInfo;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageFeedsView;

import java.util.ArrayList;

/**
 * A page of the home page: a scrollable content view under the header, shown in the bottom bar.
 * Its listeners hear the page's states, its header progress and its scroll position.
 */
public class HomepagePage extends FrameLayout {
	/**
	 * Told of the page: header state (0 expanded, 1 collapsing, 2 collapsed), the header card
	 * shown, mode and state changes. A listener implements the ones it needs.
	 */
	public interface PageListener {
		default void dispatchHeaderState(byte oldState, byte newState) {
		}

		default void onProgress(byte step, byte total) {
		}

		default void onStateChanged(byte state, byte oldState) {
		}

		default void onModeChanged(byte mode) {
		}

		default void onModeExited(byte mode) {
		}

		default void onPageIdle() {
		}

		default void refreshContent() {
		}

		default void setScrollEnabled(boolean enable) {
		}

		default void scrollToPosition(boolean needScroll, int targetX) {
		}

		default void drawSnapshot(Canvas canvas, int height, int param) {
		}
	}

	/**
	 * Kept free of nulls and duplicates by addPageListener; listeners are told in the order they
	 * were added.
	 */
	private final ArrayList<PageListener> listeners = new ArrayList<PageListener>();
	private View contentView = null;
	private HomepageFeedsView feedsView = null;
	/**
	 * Never above 0 once set through setContentScroll.
	 */
	private int contentScroll = 0;
	private boolean scrollEnabled = true;
	private boolean headerPinned = false;
	private boolean active = false;
	private byte mode = 0;
	/**
	 * The header state (0, 1 or 2), kept apart from mode.
	 */
	private byte state = 0;
	private String url = null;

	public HomepagePage(Context context) {
		super(context);
	}

	public void setContentView(View view) {
		// The old view is removed first, so replacing the content does not stack views.
		if (contentView != null)
			removeView(contentView);
		contentView = view;
		if (view != null)
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return contentView;
	}

	public void addPageListener(PageListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removePageListener(PageListener listener) {
		listeners.remove(listener);
	}

	private ArrayList<PageListener> copyListeners() {
		// Dispatch runs over this copy, so a listener may add or remove listeners while being told
		// without a ConcurrentModificationException.
		return new ArrayList<PageListener>(listeners);
	}

	/**
	 * Header state: 0 expanded, 1 collapsing, 2 collapsed.
	 */
	public void setHeaderState(byte newState) {
		byte old = state;
		if (old != newState) {
			state = newState;
			for (PageListener l : copyListeners())
				l.dispatchHeaderState(old, newState);
		}
	}

	public BottomBarView getBottomBar() {
		return HomepageContainerView.getInstance(getContext()).getBottomBarView();
	}

	public int getContentScroll() {
		return contentScroll;
	}

	/**
	 * Scroll of the content, 0 at the top and negative when scrolled up.
	 */
	public void setContentScroll(int scroll) {
		// While scrolling is disabled every request is ignored, including the resets to 0 from
		// loadUrl, orientation changes and shutdown.
		if (!scrollEnabled)
			return;
		// Positive values clamp to 0: setContentScroll(50) leaves the content at its top.
		contentScroll = Math.min(0, scroll);
		if (contentView != null)
			contentView.setTranslationY(contentScroll);
		HomepageContainerView.getInstance(getContext()).setBackgroundOffset(contentScroll);
		// With a page height of 800, -300 gives state 1 (300 < 400), -500 gives state 2, and 0
		// gives state 0.
		setHeaderState(contentScroll == 0 ? (byte) 0 : (-contentScroll < getHeight() / 2 ? (byte) 1 : (byte) 2));
	}

	public void setScrollEnabled(boolean enable) {
		scrollEnabled = enable;
	}

	public void scrollToPosition(boolean needScroll, int target) {
		// target is a distance down the content; it is negated, so target 200 moves the content up
		// by 200.
		if (needScroll)
			setContentScroll(-target);
	}

	public boolean isHeaderPinned() {
		return headerPinned;
	}

	public void setHeaderPinned(boolean pinned) {
		headerPinned = pinned;
	}

	/**
	 * The page shows the feeds of the first feeds tab, built when it is first shown.
	 */
	private void ensureContent() {
		// Built once; a content view set from outside also stops the feeds view from being built.
		if (contentView != null)
			return;
		ArrayList<TabInfo> tabs = FeedsPluginManager.getInstance().getFeedsData().getTabList();
		// With no tabs the page stays empty and tries again on the next activation.
		if (tabs == null || tabs.isEmpty())
			return;
		feedsView = new HomepageFeedsView(getContext(), new FeedsTabInfo(tabs.get(0)), this, true);
		setContentView(feedsView);
	}

	public HomepageFeedsView getFeedsView() {
		return feedsView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Being attached counts as being shown, so content is built and listeners hear onPageIdle.
		active();
	}

	public void onBackgroundChanged() {
		invalidate();
	}

	public void active() {
		active = true;
		ensureContent();
		if (feedsView != null)
			feedsView.onPageShow();
		// onPageIdle is sent on each activation, not only the first.
		for (PageListener l : copyListeners())
			l.onPageIdle();
	}

	public void deactive() {
		active = false;
		if (feedsView != null)
			feedsView.onPageHide();
	}

	public boolean isActive() {
		return active;
	}

	public boolean canHandleAction() {
		// True exactly when the page is scrolled away from its top, the same case in which back is
		// consumed.
		return contentScroll != 0;
	}

	/**
	 * qb://home urls show the page from its top.
	 */
	public void loadUrl(String url) {
		this.url = url;
		setContentScroll(0);
	}

	public String getUrl() {
		return url;
	}

	public void reload() {
		refreshContent();
	}

	public void refreshContent() {
		if (feedsView != null)
			feedsView.refreshContent();
		for (PageListener l : copyListeners())
			l.refreshContent();
	}

	public void onImageLoadConfigChanged() {
		if (contentView != null)
			contentView.invalidate();
	}

	/**
	 * Back returns a scrolled page to its top.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && contentScroll != 0) {
			setContentScroll(0);
			return true;
		}
		return false;
	}

	public void onModeChanged(byte mode) {
		this.mode = mode;
		for (PageListener l : copyListeners())
			l.onModeChanged(mode);
	}

	public void onModeExited() {
		byte old = mode;
		// Listeners get the mode being left, after the field has already been reset to 0.
		mode = 0;
		for (PageListener l : copyListeners())
			l.onModeExited(old);
	}

	public void onOrientationChanged(int orientation) {
		setContentScroll(0);
	}

	public void onShutdown(boolean snapshot) {
		// A snapshot shutdown keeps the current offset.
		if (!snapshot)
			setContentScroll(0);
	}

	public void onWorkspaceChanged() {
		requestLayout();
	}
}
