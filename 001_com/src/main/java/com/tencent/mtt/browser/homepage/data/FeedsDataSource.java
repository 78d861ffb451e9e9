package com.tencent.mtt.browser.homepage.data;

import java.util.ArrayList;

/**
 * Items fetched ahead for the home page feeds, kept until the list asks for them.
 */
public class FeedsDataSource {
	private static final FeedsDataSource sInstance = new FeedsDataSource();
	private ArrayList<FeedsItemData> prefetched = null;

	public static FeedsDataSource getInstance() {
		return sInstance;
	}

	public synchronized void request(ArrayList<FeedsItemData> items) {
		prefetched = items;
	}

	/**
	 * The items fetched ahead, handed out once.
	 */
	public synchronized ArrayList<FeedsItemData> takePrefetched() {
		ArrayList<FeedsItemData> items = prefetched;
		prefetched = null;
		return items;
	}
}
