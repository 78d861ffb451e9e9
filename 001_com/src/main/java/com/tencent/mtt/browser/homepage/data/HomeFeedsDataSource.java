/*
 * Declares what a home feeds source offers: fetching live and cached tab lists, building network
 * requests, parsing, decoding and serializing feed items, paging items for a tab by timestamps or
 * after a given item, loading items with a DataCallback passed in, and clearing its data.
 */
package com.tencent.mtt.browser.homepage.data;

import com.tencent.mtt.base.wup.WUPRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public interface HomeFeedsDataSource
{
	void setAutoRefresh(boolean auto);

	boolean isBadPlugin(String url);

	ArrayList<TabInfo> getTabList();

	ArrayList<TabInfo> getTabListCache();

	ArrayList<WUPRequest> getRequests();

	FeedsItemData parseItem(JSONObject obj, boolean isCached);

	Object decodeData(int tabId, byte[] data);

	ArrayList<FeedsItemData> getItems(int tabId, int count, long timeStamp, long timeStampNext,
			boolean isForward);

	ArrayList<FeedsItemData> getItemsAfter(FeedsItemData item, int count, long timeStamp);

	/**
	 * Serialize the specified feed item into a String
	 */
	String serializeItem(FeedsItemData item);

	/**
	 * Serialize the specified feed item to JSONObject.
	 */
	JSONObject toJson(FeedsItemData item, boolean cache);

	void loadItems(int tabId, int requestCount, int direction, DataCallback callback);

	void clear();
}
