/*
 * Runs `ReadActionRepository` against a real `ReadActionBeanDao` under Robolectric. Two sessions
 * are inserted out of start order, then count, oldest, delete and clear are read back by waiting
 * on the returned sources. Because every repository operation runs in order on one background
 * thread, each query sees the writes posted before it.
 */
package com.tencent.mtt.external.novel.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.common.imagecache.core.source.ResultSource;
import com.tencent.mtt.browser.db.user.ReadActionEntity;
import com.tencent.mtt.browser.db.user.ReadActionBeanDao;
import com.tencent.mtt.external.novel.base.core.NovelDatabase;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Stored reading sessions: count, oldest first, delete and clear. */
@RunWith(RobolectricTestRunner.class)
public class ReadActionRepositoryTest {
	/**
	 * Checks every 10 ms for up to 3000 rounds, about 30 seconds, then fails if the source never
	 * finished.
	 */
	private static Object await(ResultSource<?> source) throws InterruptedException {
		for (int i = 0; i < 3000 && !source.isFinished(); i++)
			Thread.sleep(10);
		assertTrue(source.isFinished());
		return source.getResult();
	}

	private static ReadActionRecord record(String bookId, long start) {
		ReadActionRecord r = new ReadActionRecord();
		r.bookId = bookId;
		r.startTime = start;
		// Each session lasts 60 from its start, so the record with start 200 ends at 260.
		r.endTime = start + 60;
		r.date = "20260101";
		r.serialCount = 3;
		r.lastSerialId = 9;
		return r;
	}

	@Test
	public void storesSessionsAndGivesTheOldestFirst() throws Exception {
		ReadActionRepository repository = new ReadActionRepository(
				new ReadActionBeanDao(NovelDatabase.open(RuntimeEnvironment.getApplication()), "read_action_repo"));
		// `late` is inserted first with start 200 and `early` second with start 100. The oldest
		// query orders by start time, so it must return `early`, not the first row inserted.
		repository.insertReadAction(record("late", 200));
		repository.insertReadAction(record("early", 100));
		assertEquals(2L, await(repository.queryReadActionCount()));

		List<?> oldest = (List<?>) await(repository.queryOldestReadActions());
		assertEquals(1, oldest.size());
		ReadActionEntity entity = (ReadActionEntity) oldest.get(0);
		assertEquals("early", entity.bookId);
		assertEquals(9, entity.lastSerialId);

		// After deleting `early`, only `late` is left, which the next query checks.
		repository.deleteReadAction(entity);
		List<?> all = (List<?>) await(repository.queryAllReadActions());
		assertEquals(1, all.size());
		assertEquals("late", ((ReadActionEntity) all.get(0)).bookId);

		repository.clearReadActions();
		assertEquals(0L, await(repository.queryReadActionCount()));
	}
}
