/*
 * Checks HomeFeedView, the adapter behind a FeedContainer for one feeds tab, fed either from the
 * database on creation or by direct onDataLoaded calls. Every check first idles the main looper
 * through shown, because the adapter's changes are posted there before getDataCount and getFeedAt
 * reflect them. The database helper is released after each test so rows do not carry over to the
 * next one.
 */
package com.tencent.mtt.browser.homepage.view.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.homepage.data.FeedsTabInfo;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.db.FeedsDatabase;
import com.tencent.mtt.browser.homepage.data.db.FeedsDbManager;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI33;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A feeds tab's list: stored cards at start, a full refresh replaces them, load-more appends. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedViewTest {
	/**
	 * Every card made here is in tab 3 with card type 7, a title derived from its id and publish
	 * time 1; callers change fields afterwards as needed.
	 */
	private static ArrayList<HomeCard> cards(String... ids) {
		ArrayList<HomeCard> list = new ArrayList<HomeCard>();
		for (String id : ids) {
			FeedsItemBean bean = new FeedsItemBean();
			bean.id = id;
			bean.tabId = 3;
			bean.cardType = 7;
			bean.title = "card " + id;
			bean.publishTime = 1L;
			list.add(new HomeCard(bean));
		}
		return list;
	}

	/**
	 * Idles the main looper before reading, so posted list updates are applied; positions without
	 * a card are skipped instead of appearing as null ids.
	 */
	private static List<String> shown(HomeFeedView feed) {
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < feed.getDataCount(); i++) {
			HomeCard card = feed.getFeedAt(i);
			if (card != null)
				ids.add(card.id);
		}
		return ids;
	}

	/**
	 * The tab's id and tabId are both 3 to match the cards' tabId, and pageSize 10 is larger than
	 * any batch used here. The adapter is set on the container before being returned.
	 */
	private static HomeFeedView newList(boolean showOnResume) {
		AppContext.context = RuntimeEnvironment.getApplication();
		FeedsTabInfo tab = new FeedsTabInfo();
		tab.id = 3;
		tab.tabId = 3;
		tab.pageSize = 10;
		FeedContainer list = new FeedContainer(AppContext.context);
		HomeFeedView feed = new HomeFeedView(list, tab, showOnResume);
		list.setAdapter(feed);
		return feed;
	}

	@After
	public void tearDown() {
		FeedsDatabase.release();
	}

	@Test
	public void aNewListShowsTheStoredCardsNewestFirst() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		ArrayList<FeedsItemBean> rows = new ArrayList<FeedsItemBean>();
		// HomeCard is stored as a FeedsItemBean row. Giving new the larger update time (2 against
		// 1) is what makes the expected order new, old.
		for (HomeCard card : cards("old", "new")) {
			card.updateTime = "old".equals(card.id) ? 1L : 2L;
			rows.add(card);
		}
		FeedsDbManager.getInstance().getFeedsItemDao().insertOrReplaceInTx(rows);

		// nothing kept in memory: the list reads the database
		HomeFeedView feed = newList(false);
		for (int i = 0; i < 600 && feed.getDataCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("new", "old"), shown(feed));
	}

	@Test
	public void fullRefreshReplacesTheCardsAndLoadMoreAppendsThem() {
		HomeFeedView feed = newList(true);

		// Scene 254 with flags 0 fills the empty list.
		feed.onDataLoaded(3, 254, cards("a", "b"), null, (byte) 0);
		assertEquals(Arrays.asList("a", "b"), shown(feed));

		// Flags 1 with scene 1 is expected to replace the list, so a and b are gone.
		feed.onDataLoaded(3, 1, cards("c", "d"), null, (byte) 1);
		assertEquals(Arrays.asList("c", "d"), shown(feed));

		// Scene 2 with flags 0 is expected to append, giving c, d, e.
		feed.onDataLoaded(3, 2, cards("e"), null, (byte) 0);
		assertEquals(Arrays.asList("c", "d", "e"), shown(feed));
	}

	@Test
	public void aClockCardWithoutItsClockPartIsBoundWithoutACardError() {
		HomeFeedView feed = newList(true);
		ArrayList<HomeCard> list = cards("clock");
		// Card type 33 with an empty HomepageFeedsUI33 gives a card whose clock data is unset.
		list.get(0).cardType = 33;
		list.get(0).setUiData(new HomepageFeedsUI33());
		feed.onDataLoaded(3, 254, list, null, (byte) 0);
		assertEquals(Arrays.asList("clock"), shown(feed));
		// Measuring and laying out at 720 by 1280 makes the list create and bind its rows; without
		// this the card's view would never be bound.
		feed.listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		feed.listView.layout(0, 0, 720, 1280);
		// Passes only if nothing was logged under the Feeds tag; on failure the message prints
		// those logs.
		assertTrue(String.valueOf(ShadowLog.getLogsForTag("Feeds")), ShadowLog.getLogsForTag("Feeds").isEmpty());
	}
}
