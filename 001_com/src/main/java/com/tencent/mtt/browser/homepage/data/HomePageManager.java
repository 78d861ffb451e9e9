package com.tencent.mtt.browser.homepage.data;

import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.bookmark.engine.FastLinkManager;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;

/**
 * The home page's data at boot: init() makes the data manager early (its settings are read by the
 * first screen), and the load task reads the stored feeds in the background.
 */
public class HomePageManager {
	private static final AppLifecycleListener LOAD_TASK = new AppLifecycleListener() {
		@Override
		public void load() {
			FeedsDataStore.getInstance();
		}
	};

	private static HomePageManager sInstance;

	public static synchronized HomePageManager getInstance() {
		if (sInstance == null) {
			sInstance = new HomePageManager();
		}
		return sInstance;
	}

	/** The home page kind shown: this build has the start page (index 0) only. */
	public HomePageItem getCurrentHomePage() {
		return new HomePageItem(0);
	}

	/** How many quick links the start page holds. */
	public int getShortcutCount() {
		return FastLinkManager.getInstance().getFastLinks().size();
	}

	public static void init() {
		HomePageDataManager.getInstance();
	}

	/** The background boot task that loads the stored home page data. */
	public static AppLifecycleListener getLoadTask() {
		return LOAD_TASK;
	}
}
