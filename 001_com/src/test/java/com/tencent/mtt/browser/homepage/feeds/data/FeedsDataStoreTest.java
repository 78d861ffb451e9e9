/*
 * Checks the singleton FeedsDataStore against a real feeds database and the shared
 * FeedDataManager: rows are inserted through the DAO and read back with queryFeeds or the
 * asynchronous fetchFeeds, cards are put in memory with updateCards, a card goes out to JSON and
 * back, and a tab list file is parsed by refreshCache. fetchFeeds answers through a
 * HomeDataListener on another thread, so the Result helper turns each callback into a latch the
 * test waits on. Because the store, database and manager are process-wide, tearDown must release
 * the database and empty the memory cards after every test.
 */
package com.tencent.mtt.browser.homepage.feeds.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taf.JceOutputStream;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.homepage.HomepageFiles;
import com.tencent.mtt.browser.homepage.data.FeedDataManager;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.HomeDataListener;
import com.tencent.mtt.browser.homepage.data.db.FeedsDatabase;
import com.tencent.mtt.browser.homepage.data.db.FeedsDbManager;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The feeds cache: stored cards per tab, cards kept in memory, the card JSON, the tab list file. */
@RunWith(RobolectricTestRunner.class)
public class FeedsDataStoreTest {
	/**
	 * The same instance every test shares; state left in it is cleared only through tearDown.
	 */
	private final FeedsDataStore store = FeedsDataStore.getInstance();

	/** What a HomeDataListener was told. */
	static class Result implements HomeDataListener {
		final CountDownLatch done = new CountDownLatch(1);
		ArrayList<HomeCard> cards;
		/**
		 * Starts at -1 so a test can tell that onTabStateChanged was never called.
		 */
		int failure = -1;

		@Override
		public void onDataLoaded(int tabId, int scene, ArrayList<HomeCard> list, Map<String, String> extra, byte flags) {
			cards = list;
			done.countDown();
		}

		@Override
		public void onTabStateChanged(int tabId, int state, int option) {
			failure = option;
			done.countDown();
		}

		/**
		 * Waits at most ten seconds and fails the test on timeout; the latch also makes the
		 * callback thread's writes to cards and failure visible here.
		 */
		Result await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		FeedsDatabase.release();
		// Passing null empties the cards kept in memory, so the next test's fetchFeeds does not
		// find this test's cards.
		FeedDataManager.getInstance().updateCards(null);
	}

	/**
	 * Builds a row of card type 5 whose publish and update times are both the given time; top is
	 * the topFlag, where 1 marks a card placed ahead.
	 */
	private static FeedsItemBean row(String id, int tab, long time, int top) {
		FeedsItemBean bean = new FeedsItemBean();
		bean.id = id;
		bean.tabId = tab;
		bean.cardType = 5;
		bean.publishTime = time;
		bean.updateTime = time;
		bean.topFlag = top;
		return bean;
	}

	private static List<String> ids(List<HomeCard> cards) {
		ArrayList<String> ids = new ArrayList<String>();
		for (HomeCard card : cards)
			ids.add(card.id);
		return ids;
	}

	@Test
	public void storedCardsComeNewestFirstWithTopCardsAheadAndEachIdOnce() throws Exception {
		// Two rows share the id b. The expected order top, c, b, a only fits if b ranks by time
		// 200, since b at 50 would fall after a at 100.
		FeedsDbManager.getInstance().getFeedsItemDao().insertOrReplaceInTx(Arrays.asList(
				row("a", 3, 100, 0), row("b", 3, 200, 0), row("c", 3, 300, 0), row("b", 3, 50, 0),
				row("top", 3, 10, 1), row("other", 4, 400, 0)));

		// Tracing the bounded query: 100 and 300 are excluded, so a and c drop out, and top at 10
		// is outside the range too; only b at 200 is left.
		assertEquals(Arrays.asList("top", "c", "b", "a"), ids(store.queryFeeds(3, 0, 0, 0, false)));
		// both time bounds are exclusive
		assertEquals(Arrays.asList("b"), ids(store.queryFeeds(3, 0, 100, 300, false)));
		// tabs 4 and 5 read oldest first
		assertEquals(Arrays.asList("other"), ids(new Result() {{
			store.fetchFeeds(4, 254, 0, this);
		}}.await().cards));
		// Tab 9 has no rows, so instead of cards the listener is expected to get onTabStateChanged
		// with option 9998.
		assertEquals(9998, new Result() {{
			store.fetchFeeds(9, 254, 0, this);
		}}.await().failure);
	}

	@Test
	public void cardsKeptInMemoryAreHandedOutOnceToTheirTab() throws Exception {
		HomeCard card = new HomeCard(row("m", 3, 1, 0));
		FeedDataManager.getInstance().updateCards(new ArrayList<HomeCard>(Arrays.asList(card)));

		// another tab finds none and leaves them
		assertEquals(9998, new Result() {{
			store.fetchFeeds(4, 253, 0, this);
		}}.await().failure);
		assertEquals(Arrays.asList("m"), ids(new Result() {{
			store.fetchFeeds(3, 253, 0, this);
		}}.await().cards));
		// The second fetch for tab 3 finds nothing, which shows the first fetch took the card out
		// of memory.
		assertEquals(9998, new Result() {{
			store.fetchFeeds(3, 253, 0, this);
		}}.await().failure);
	}

	@Test
	public void cardJsonKeepsThePayloadThatDecodesByCardType() {
		HomepageFeedsUI5 ui = new HomepageFeedsUI5();
		ui.title = "Harbour at dawn";
		JceOutputStream out = new JceOutputStream();
		// The UTF-8 server encoding is set before writing so the title's text is encoded the way
		// the decoder reads it back.
		out.setServerEncoding("UTF-8");
		ui.writeTo(out);
		HomeCard card = new HomeCard(row("p", 3, 7, 0));
		card.content = out.toByteArray();

		// Both calls take true; the bytes must come back unchanged, and getUiData must turn them
		// back into the card's UI object, which the title check proves.
		HomeCard back = store.parseFeedItem(store.toJson(card, true), true);
		assertEquals("p", back.id);
		assertArrayEquals(card.content, back.content);
		assertEquals("Harbour at dawn", ((HomepageFeedsUI5) back.getUiData()).title);
	}

	@Test
	public void tabListIsReadFromTheFeedsFile() {
		File file = new File(HomepageFiles.getDataDir(), "feeds.json");
		HomepageFiles.saveString(file, "[{\"id\":1,\"title\":\"News\"},{\"id\":4,\"title\":\"Life\"}]");

		// Reads the feeds.json just written; the expected results are two tabs in file order and
		// data for tab 4.
		store.refreshCache(true);

		assertEquals(2, FeedDataManager.getInstance().getFeeds().size());
		assertEquals("Life", FeedDataManager.getInstance().getFeeds().get(1).title);
		assertTrue(FeedDataManager.getInstance().hasData((byte) 4));
	}
}
