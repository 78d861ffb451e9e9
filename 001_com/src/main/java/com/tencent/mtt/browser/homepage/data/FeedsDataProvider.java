package com.tencent.mtt.browser.homepage.data;

import android.os.IInterface;

import com.tencent.mtt.base.wup.WUPRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The feeds data of the home page: tab list, cards per tab (server, database, memory) and their
 * JSON and JCE forms.
 */
public interface FeedsDataProvider extends IInterface {
	ArrayList<FeedItem> loadFeedsFromFile();

	ArrayList<WUPRequest> getPendingRequests();

	void clearData();

	ArrayList<FeedItem> getFeedsList();

	ArrayList<HomeCard> queryFeeds(int tabId, int limit, long after, long before, boolean ascending);

	JSONObject toJson(HomeCard card, boolean many);

	Object decodeFeed(int type, byte[] buf);

	HomeCard parseFeedItem(JSONObject jobj, boolean many);

	String encodeFeed(HomeCard card);

	ArrayList<HomeCard> loadMoreFeeds(HomeCard card, int tabId, long time);

	void fetchFeeds(int tabId, int scene, int maxCount, HomeDataListener callback);

	void refreshCache(boolean cached);

	boolean isSpecialTabId(String str);
}
