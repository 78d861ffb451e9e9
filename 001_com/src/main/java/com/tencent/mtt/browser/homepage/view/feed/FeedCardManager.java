package com.tencent.mtt.browser.homepage.view.feed;

import java.util.ArrayList;

/**
 * The feeds tab pages alive at a time, so all can be paused at once.
 */
public class FeedCardManager {
	private static final FeedCardManager sInstance = new FeedCardManager();
	private final ArrayList<FeedCardView> cards = new ArrayList<FeedCardView>();

	public static FeedCardManager getInstance() {
		return sInstance;
	}

	public synchronized void add(FeedCardView card) {
		if (!cards.contains(card))
			cards.add(card);
	}

	public synchronized void remove(FeedCardView card) {
		cards.remove(card);
	}

	public void stopAll() {
		ArrayList<FeedCardView> list;
		synchronized (this) {
			list = new ArrayList<FeedCardView>(cards);
		}
		for (FeedCardView card : list)
			card.pause();
	}
}
