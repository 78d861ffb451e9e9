/*
 * Exercises HistoryManager directly on a Robolectric application. Three visits to two addresses
 * must give two entries with the revisited address first, and after persistPending the stored
 * entries carry the newest title and a visit count per address. An input-history item adds one
 * merged item that clearInputHistory removes again, and clearHistory empties both getRecent and
 * queryEntries. tearDown closes the BrowserDatabase after the test.
 */
package com.tencent.mtt.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.db.BrowserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryManagerTest {

	@After
	public void tearDown() {
		BrowserDatabase.close(true);
	}

	@Test
	public void visitsAreRecordedOncePerUrlQueriedNewestFirstAndCleared() {
		AppContext.context = RuntimeEnvironment.getApplication();
		HistoryManager history = HistoryManager.getOrCreateInstance();
		history.loadInBackground();

		history.addVisit("A", "http://a.example/", null, false);
		history.addVisit("B", "http://b.example/", null, false);
		// Same url as the first visit: the entry count stays at two, and that address moves ahead
		// of b.example, as the next checks require.
		history.addVisit("A again", "http://a.example/", null, false);
		List<BookmarkItem> latest = history.queryEntries(0, 10, 0);
		assertEquals(2, latest.size());
		assertEquals("http://a.example/", latest.get(0).url);

		// The stored entries are read through getRecent only after persistPending(true), while
		// queryEntries above already reflects the visits.
		history.persistPending(true);
		List<BookmarkItem> stored = history.getRecent();
		assertEquals(2, stored.size());
		assertEquals("A again", stored.get(0).title);
		assertEquals("the visits of an address are counted and stored", 2, stored.get(0).visitCount);
		assertEquals(1, stored.get(1).visitCount);
		assertNotNull(history.findEntry("B", "http://b.example/"));

		history.addItem("search", "http://s.example/q", 1, 0, null, null, null);
		// getMergedItems also returns the two visited entries, hence the minus 2: exactly one
		// input item must have been added.
		assertEquals(1, history.getMergedItems(false).size() - 2);
		history.clearInputHistory();
		assertEquals(2, history.getMergedItems(false).size());

		history.clearHistory();
		assertTrue(history.getRecent().isEmpty());
		assertTrue(history.queryEntries(0, 10, 0).isEmpty());
	}
}
