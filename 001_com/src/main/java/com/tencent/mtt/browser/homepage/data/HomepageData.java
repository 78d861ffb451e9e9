package com.tencent.mtt.browser.homepage.data;

import com.tencent.mtt.browser.homepage.HomepageFiles;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home page state kept across runs: on shutdown the tab list in memory is written to feeds.json,
 * then the memory copies are dropped.
 */
public class HomepageData {
	private static final HomepageData sInstance = new HomepageData();

	public static HomepageData getInstance() {
		return sInstance;
	}

	public void saveState() {
		ArrayList<FeedItem> feeds = FeedDataManager.getInstance().getFeeds();
		if (feeds == null || feeds.size() == 0)
			return;
		JSONArray jray = new JSONArray();
		for (FeedItem item : feeds) {
			JSONObject jobj = item.toJson();
			if (jobj != null)
				jray.put(jobj);
		}
		HomepageFiles.saveString(FeedsDataStore.feedsFile(), jray.toString());
	}

	public void release() {
		FeedDataManager.getInstance().updateCards(null);
	}
}
