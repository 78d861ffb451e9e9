package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.browser.homepage.data.FeedItem;
import com.tencent.mtt.browser.homepage.data.FeedsDataProvider;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;

import java.util.ArrayList;

/**
 * Hands the feeds views their data (FeedsDataStore) and card factory (the plug-in's, else the
 * built-in one).
 */
public class HomePageController {
	private static final HomePageController sInstance = new HomePageController();

	/**
	 * The feeds tab lists: the tabs the server gave, else the default ones.
	 */
	public static class FeedsTabSource {
		public ArrayList<FeedItem> getDefaultFeeds() {
			return FeedsDataStore.getInstance().getFeedsList();
		}

		/**
		 * The tab list read again from feeds.json.
		 */
		public ArrayList<FeedItem> getCategoryFeeds() {
			return FeedsDataStore.getInstance().loadFeedsFromFile();
		}
	}

	private final FeedsTabSource feedsTabSource = new FeedsTabSource();

	public static HomePageController getInstance() {
		return sInstance;
	}

	public FeedsDataProvider getDataSource() {
		return FeedsDataStore.getInstance();
	}

	public FeedsTabSource getFeedsDataSource() {
		return feedsTabSource;
	}

	public HomeDimens getCardFactory() {
		return FeedsPluginManager.getInstance().getFeedsView();
	}
}
