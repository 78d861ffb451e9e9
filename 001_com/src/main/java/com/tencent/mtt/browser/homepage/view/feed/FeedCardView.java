/*
 * Shows one feeds tab as a pager page: the constructor builds a FeedContainer filling the page,
 * gives it a HomeFeedView adapter built from the tab's FeedItem, and registers the page with
 * FeedCardManager so that stopAll can pause it. The active flag is set by onActive and cleared by
 * onInactive. It decides whether onInstantiated, pause and updateState reach the adapter. destroy
 * removes the page from the manager again.
 */
package com.tencent.mtt.browser.homepage.view.feed;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.homepage.data.FeedItem;
import com.tencent.mtt.browser.homepage.data.FeedTabInfo;
import com.tencent.mtt.browser.homepage.view.HomeFeedsCallback;
import com.tencent.mtt.browser.homepage.view.HomeFeedsState;

/**
 * One page of the feeds tabs view: the list of one feeds tab.
 */
public class FeedCardView extends FrameLayout {
	private final FeedItem feed;
	private final HomeFeedsCallback callback;
	private final FeedContainer listView;
	private final HomeFeedView adapter;
	/**
	 * Set only between onActive and onInactive.
	 */
	private boolean active = false;
	private boolean visible = true;

	/**
	 * showOnResume shows the list's cards as soon as the page resumes.
	 */
	public FeedCardView(Context context, FeedItem feed, HomeFeedsCallback callback, boolean showOnResume) {
		super(context);
		this.feed = feed;
		this.callback = callback;
		listView = new FeedContainer(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		adapter = new HomeFeedView(listView, new FeedTabInfo(feed), showOnResume);
		listView.setAdapter(adapter);
		// The manager now holds this page until destroy removes it.
		FeedCardManager.getInstance().add(this);
	}

	public int getFeedId() {
		// A page without a feed item reports id 0.
		return feed == null ? 0 : feed.id;
	}

	public HomeFeedsState.CardState getCardState() {
		// A new snapshot on each call: tab id, whether the adapter is loading, and its item count.
		return new HomeFeedsState.CardState(getFeedId(), adapter.isLoading(), adapter.getDataCount());
	}

	/**
	 * The pager placed this page.
	 */
	public void onInstantiated() {
		// Covers a page made active before the pager placed it; an inactive page is left paused.
		if (active)
			adapter.onResume();
	}

	public void onActive() {
		active = true;
		adapter.onResume();
		adapter.onShow();
		// With a null callback no one hears of the selection.
		if (callback != null)
			callback.onCardChanged(getCardState());
	}

	public void onInactive() {
		active = false;
		adapter.onPause();
	}

	public void pause() {
		// An inactive page is skipped, since onInactive already paused its adapter or it was never
		// resumed.
		if (active)
			adapter.onPause();
	}

	public void refresh() {
		adapter.tryRefresh(false, true);
	}

	public void reload() {
		adapter.requestRefresh(true, true);
	}

	public void setCardVisible(boolean visible) {
		this.visible = visible;
		// INVISIBLE rather than GONE, so the list keeps its place in the layout.
		listView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void updateState(boolean visible) {
		// Only the selected page redraws its items when shown.
		if (visible && active)
			adapter.notifyItemsChanged();
	}

	public void switchSkin() {
		adapter.notifyItemsChanged();
	}

	public void destroy() {
		// Unregisters first, so stopAll no longer reaches this page; then the adapter is
		// destroyed.
		FeedCardManager.getInstance().remove(this);
		adapter.onDestroy();
	}
}
