/*
 * Tests `NovelReadActionDataManager` with a repository whose `insertReadAction` only collects
 * records, so nothing reaches the database. Reading several chapters of `b1` stores nothing yet.
 * The first read of another book, `b2`, stores exactly one finished session for `b1`.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.user.ReadActionBeanDao;
import com.tencent.mtt.external.novel.base.cache.ReadActionReporter;
import com.tencent.mtt.external.novel.base.cache.ReadActionRepository;
import com.tencent.mtt.external.novel.base.core.NovelDatabase;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A reading session counts a chapter when its first page, or after it its last page, is read. */
@RunWith(RobolectricTestRunner.class)
public class NovelReadActionDataManagerTest {
	@Test
	public void sessionOfABookIsStoredWhenAnotherBookIsRead() {
		if (AppContext.context == null)
			AppContext.context = RuntimeEnvironment.getApplication();
		final ArrayList<ReadActionRecord> stored = new ArrayList<ReadActionRecord>();
		ReadActionRepository repository = new ReadActionRepository(
				new ReadActionBeanDao(NovelDatabase.open(RuntimeEnvironment.getApplication()), "read_action_test")) {
			@Override
			public void insertReadAction(ReadActionRecord record) {
				stored.add(record);
			}
		};
		NovelReadActionDataManager manager = new NovelReadActionDataManager(repository, new ReadActionReporter("test"));
		// Four chapters of `b1`, serial ids 5 to 8, are read at different pages. Under the
		// counting rule in the class comment only two of them count, and the last chapter read, 8,
		// is kept as `lastSerialId`.
		manager.recordRead("b1", 5, 10, 1);
		manager.recordRead("b1", 6, 10, 4);
		manager.recordRead("b1", 7, 10, 10);
		manager.recordRead("b1", 8, 10, 3);
		assertEquals(0, stored.size());
		manager.recordRead("b2", 1, 1, 1);

		assertEquals(1, stored.size());
		ReadActionRecord record = stored.get(0);
		assertEquals("b1", record.bookId);
		assertEquals(2, record.serialCount);
		assertEquals(8, record.lastSerialId);
		assertNotNull(record.date);
		// The stored date is an eight-character string.
		assertEquals(8, record.date.length());
	}
}
