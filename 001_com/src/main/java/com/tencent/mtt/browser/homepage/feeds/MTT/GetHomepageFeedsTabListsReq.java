/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Request for one tab's feed list: writeTo skips null object fields, so they are absent on the
 * wire, and when readFrom finds a string or int tag absent it keeps the field's current value.
 */
public final class GetHomepageFeedsTabListsReq extends JceStruct implements Cloneable {
	public String homepageInfo = "";
	public String accountInfo = "";
	public int tabId = 0;
	public int requestType = 0;
	public String clientId = "";
	public String clientInfo = "";
	public Map<Integer, HomepageFeedsWatchedInfo> watchedInfo = null;
	public HashMap<String, String> extraInfo = null;
	public String screenSize = "";
	public int option = 0;

	/**
	 * Static prototypes for the codec: the single entry in each map tells the reader which key and
	 * value types to decode; they are built once, on the first readFrom, and shared by every
	 * instance.
	 */
	static HashMap<Integer, HomepageFeedsWatchedInfo> cache_watchedInfo;
	static HashMap<String, String> cache_extraInfo;

	public void writeTo(JceOutputStream os) {
		if (homepageInfo != null) {
			os.write(homepageInfo, 0);
		}
		if (accountInfo != null) {
			os.write(accountInfo, 1);
		}
		// tabId and requestType are primitives, so they go out on every write, 0 included.
		os.write(tabId, 2);
		os.write(requestType, 3);
		if (clientId != null) {
			os.write(clientId, 4);
		}
		if (clientInfo != null) {
			os.write(clientInfo, 5);
		}
		if (watchedInfo != null) {
			os.write(watchedInfo, 6);
		}
		if (extraInfo != null) {
			os.write(extraInfo, 7);
		}
		if (screenSize != null) {
			os.write(screenSize, 8);
		}
		os.write(option, 9);
	}

	public void readFrom(JceInputStream is) {
		homepageInfo = is.read(homepageInfo, 0, false);
		accountInfo = is.read(accountInfo, 1, false);
		tabId = is.read(tabId, 2, false);
		requestType = is.read(requestType, 3, false);
		clientId = is.read(clientId, 4, false);
		clientInfo = is.read(clientInfo, 5, false);
		if (cache_watchedInfo == null) {
			cache_watchedInfo = new HashMap<Integer, HomepageFeedsWatchedInfo>();
			cache_watchedInfo.put(0, new HomepageFeedsWatchedInfo());
		}
		watchedInfo = is.read(cache_watchedInfo, 6, false);
		if (cache_extraInfo == null) {
			cache_extraInfo = new HashMap<String, String>();
			cache_extraInfo.put("", "");
		}
		extraInfo = is.read(cache_extraInfo, 7, false);
		screenSize = is.read(screenSize, 8, false);
		option = is.read(option, 9, false);
	}
}
