package com.tencent.mtt.browser.homepage;

import java.util.ArrayList;

import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.homepage.data.TopOpInfoManager;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;

/**
 * Gathers the home page's server requests (top operation info, feed plug-ins, feed data) for the
 * boot batch of the WUP scheduler.
 */
public class HomepageManager {
	private static HomepageManager sInstance;

	public static synchronized HomepageManager getInstance() {
		if (sInstance == null) {
			sInstance = new HomepageManager();
		}
		return sInstance;
	}

	/**
	 * The home page's requests: the first goes into the caller's batch, the others are sent on
	 * their own. Null when nothing is pending.
	 */
	public WUPRequest buildRequest() {
		ArrayList<WUPRequest> all = new ArrayList<WUPRequest>();
		addAll(all, TopOpInfoManager.getInstance().getPendingRequests());
		addAll(all, FeedsPluginManager.getInstance().getRequests());
		addAll(all, FeedsDataStore.getInstance().getPendingRequests());
		if (all.isEmpty()) {
			return null;
		}
		for (int i = 1; i < all.size(); i++) {
			WUPTaskProxy.send(all.get(i));
		}
		return all.get(0);
	}

	private static void addAll(ArrayList<WUPRequest> to, ArrayList<WUPRequest> from) {
		if (from == null) {
			return;
		}
		for (WUPRequest r : from) {
			if (r != null) {
				to.add(r);
			}
		}
	}
}
