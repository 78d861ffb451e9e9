/*
 * Holds the in-memory feeds tab list and the cards loaded ahead, behind one lock. A byte of bit
 * flags records which of the two currently holds data.
 */
package com.tencent.mtt.browser.homepage.data;

import java.util.ArrayList;

/**
 * Feeds data kept in memory: the tab list (flag 4) and cards loaded ahead for a tab (flag 8),
 * handed out once by FeedsDataStore.loadLocalFeeds.
 */
public class FeedDataManager {
	private static final FeedDataManager sInstance = new FeedDataManager();

	/**
	 * Bit 4 means the tab list is non-empty and bit 8 means the pending cards are non-empty. The
	 * setters keep both bits in step with their lists, while setFlag and clearFlag can change any
	 * bit directly.
	 */
	private byte flags = 0;
	private ArrayList<FeedItem> feeds = null;
	private ArrayList<HomeCard> pendingCards = null;

	public static FeedDataManager getInstance() {
		return sInstance;
	}

	public synchronized boolean hasFlag(byte flag) {
		return (flags & flag) != 0;
	}

	public synchronized void setFlag(byte flag) {
		flags |= flag;
	}

	public synchronized void clearFlag(byte flag) {
		flags &= ~flag;
	}

	public boolean hasData(byte flag) {
		return hasFlag(flag);
	}

	public synchronized ArrayList<FeedItem> getFeeds() {
		return feeds;
	}

	public synchronized void setFeedItems(ArrayList<FeedItem> items) {
		feeds = items;
		// A null or empty list clears bit 4, so hasData((byte) 4) is false even though getFeeds
		// then returns an empty list.
		if (items != null && items.size() > 0)
			flags |= 4;
		else
			flags &= ~4;
	}

	public synchronized ArrayList<HomeCard> getPendingCards() {
		return pendingCards;
	}

	public synchronized void updateCards(ArrayList<HomeCard> cards) {
		pendingCards = cards;
		if (cards != null && cards.size() > 0)
			flags |= 8;
		else
			flags &= ~8;
	}
}
