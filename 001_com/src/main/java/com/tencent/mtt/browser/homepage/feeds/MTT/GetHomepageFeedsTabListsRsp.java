/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Server reply for one tab's feed list: a result code and the tab id, the items, an optional top
 * notice, the fullRefresh and hasMore flags and two maps; object fields left null are not written.
 */
public final class GetHomepageFeedsTabListsRsp extends JceStruct implements Cloneable {
	public int resultCode = 0;
	public int tabId = 0;
	public ArrayList<HomepageFeedsItemData> items = null;
	public HomepageFeedsTopNotice topNotice = null;
	public boolean fullRefresh = false;
	public boolean hasMore = false;
	public HashMap<String, String> extra = null;
	public HashMap<Integer, HomepageFeedsWatchedInfo> watchedInfo = null;

	/**
	 * Prototype values for decoding, made lazily in readFrom and shared across instances; each
	 * holds one sample element so the codec knows what to build for list entries and map values.
	 */
	static ArrayList<HomepageFeedsItemData> cache_items;
	static HomepageFeedsTopNotice cache_topNotice;
	static HashMap<String, String> cache_extra;
	static HashMap<Integer, HomepageFeedsWatchedInfo> cache_watchedInfo;

	public void writeTo(JceOutputStream os) {
		os.write(resultCode, 0);
		os.write(tabId, 1);
		if (items != null) {
			os.write(items, 2);
		}
		if (topNotice != null) {
			os.write(topNotice, 3);
		}
		// Both flags are written unconditionally, so a reader always receives them, false
		// included.
		os.write(fullRefresh, 4);
		os.write(hasMore, 5);
		if (extra != null) {
			os.write(extra, 6);
		}
		if (watchedInfo != null) {
			os.write(watchedInfo, 7);
		}
	}

	public void readFrom(JceInputStream is) {
		resultCode = is.read(resultCode, 0, false);
		tabId = is.read(tabId, 1, false);
		if (cache_items == null) {
			cache_items = new ArrayList<HomepageFeedsItemData>();
			cache_items.add(new HomepageFeedsItemData());
		}
		items = is.read(cache_items, 2, false);
		if (cache_topNotice == null) {
			cache_topNotice = new HomepageFeedsTopNotice();
		}
		// The cast is needed because reading a struct takes and returns the JceStruct base type.
		topNotice = (HomepageFeedsTopNotice) is.read(cache_topNotice, 3, false);
		fullRefresh = is.read(fullRefresh, 4, false);
		hasMore = is.read(hasMore, 5, false);
		if (cache_extra == null) {
			cache_extra = new HashMap<String, String>();
			cache_extra.put("", "");
		}
		extra = is.read(cache_extra, 6, false);
		if (cache_watchedInfo == null) {
			cache_watchedInfo = new HashMap<Integer, HomepageFeedsWatchedInfo>();
			cache_watchedInfo.put(0, new HomepageFeedsWatchedInfo());
		}
		watchedInfo = is.read(cache_watchedInfo, 7, false);
	}
}
