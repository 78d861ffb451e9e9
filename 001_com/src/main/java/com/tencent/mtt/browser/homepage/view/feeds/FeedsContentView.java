package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.data.FeedsTabInfo;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.HomepagePage;
import com.tencent.mtt.browser.homepage.view.feed.FeedContainer;
import com.tencent.mtt.browser.homepage.view.feed.HomeFeedView;

/**
 * The list of the home page feeds view: one feeds tab's cards, loaded and refreshed by a
 * HomeFeedView.
 */
public class FeedsContentView extends FeedContainer {
	private final HomepageFeedsView parentView;
	private final FeedsTabInfo tabData;
	private final HomepagePage page;
	private final boolean growEnable;
	private final HomeFeedView adapter;
	private boolean active = false;

	public FeedsContentView(Context context, HomepageFeedsView parentView, FeedsTabInfo tabData, HomepagePage page, boolean growEnable) {
		super(context);
		this.parentView = parentView;
		this.tabData = tabData;
		this.page = page;
		this.growEnable = growEnable;
		adapter = new HomeFeedView(this, tabData, true);
		setAdapter(adapter);
	}

	public HomeFeedView getFeedsAdapter() {
		return adapter;
	}

	/**
	 * The tab shown; 4 is the life-service tab, -1 without a tab.
	 */
	public int getContentMode() {
		return tabData == null ? -1 : tabData.tabId;
	}

	public void active() {
		if (!active) {
			active = true;
			adapter.onResume();
			adapter.onShow();
		}
	}

	public void deactive() {
		if (active) {
			active = false;
			adapter.onPause();
		}
	}

	public void destroy() {
		deactive();
		adapter.onDestroy();
	}

	/**
	 * Loads new cards if the tab is due for it.
	 */
	public void checkUpdate() {
		adapter.tryRefresh(false, false);
	}

	/**
	 * Refreshes the tab; refreshing set shows the pull animation (the adapter starts it).
	 */
	public void refresh(boolean refreshing) {
		adapter.requestRefresh(false, refreshing);
	}

	public void refreshContent() {
		adapter.notifyItemsChanged();
	}

	/**
	 * The view that shows the list as a page of its own.
	 */
	public View getPageView(int mode) {
		return this;
	}

	public void setLoading(boolean loading) {
		setLoadingMore(loading);
	}

	/**
	 * A card opened its item: it is shown as read and counted.
	 */
	public void onItemClick(FeedsItemData item) {
		if (item == null)
			return;
		item.setClicked(true);
		FeedsReportManager.getInstance().reportClick(item);
		adapter.notifyItemsChanged();
	}

	public HomepageFeedsView getParentView() {
		return parentView;
	}

	public HomepagePage getPage() {
		return page;
	}

	public boolean isGrowEnabled() {
		return growEnable;
	}
}
