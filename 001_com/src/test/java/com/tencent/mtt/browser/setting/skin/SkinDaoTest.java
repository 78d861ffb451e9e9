/*
 * Writes skin records into the browser database through SkinDao and reads them back, both by name
 * and as an ordered list. It then removes one skin through SkinManager. setUp points AppContext at
 * the test application before any database use, and tearDown closes the database after each test.
 */
package com.tencent.mtt.browser.setting.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.db.pub.SkinRecord;
import com.tencent.mtt.browser.setting.theme.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;

/** The skin records the skin manager installs are stored, found by name, changed and removed. */
@RunWith(RobolectricTestRunner.class)
public class SkinDaoTest {
	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		BrowserDatabase.close(true);
	}

	/**
	 * Builds a record with a null id, the given order and name, and the path /skins/<name>.qbs.
	 * Its two dates are 5000 ms and 6000 ms after the epoch.
	 */
	static SkinRecord record(int order, String name) {
		return new SkinRecord(null, order, name, "/", "/skins/" + name + ".qbs", 4, 0, "", "", 2, 11, new Date(5000),
				new Date(6000), "0", "0", "", "", "", 0, 0);
	}

	@Test
	public void recordsRoundTripInOrder() {
		SkinDao dao = new SkinDao();
		SkinRecord blue = record(12, "blue");
		dao.insertRecord(blue);
		dao.insertRecord(record(11, "red"));
		// After the insert, the record's skinId must equal its database row id.
		assertEquals((int) blue.rowId, blue.skinId);
		assertEquals(blue.skinId, dao.findSkinId("blue"));
		assertEquals(-1, dao.findSkinId("green"));

		blue.status = 1;
		dao.updateRecord(blue);
		List<SkinRecord> all = dao.queryRecords().getResult();
		assertEquals(2, all.size());
		// Red is inserted second but given 11 against blue's 12, and it must come first in the
		// list.
		assertEquals("red", all.get(0).name);
		assertEquals(1, all.get(1).status);
		// The create time must survive the round trip as 5000 ms.
		assertEquals(5000, all.get(1).createTime.getTime());

		dao.deleteRecord(blue);
		assertEquals(-1, dao.findSkinId("blue"));
		assertTrue(dao.queryRecords().isFinished());

		// The manager deletes an installed skin by its name: record and list entry go.
		SkinManager skins = SkinManager.getInstance();
		skins.addSkinRecord(record(13, "green"));
		skins.deleteSkinByName("green");
		// Idles the main looper, then the short-task looper, then the main looper again. This lets
		// work passed between the two loopers finish before the checks.
		ShadowLooper.idleMainLooper();
		shadowOf(BrowserExecutorSupplier.getLooperForRunShortTime()).idle();
		ShadowLooper.idleMainLooper();
		assertFalse(skins.hasSkinRecord("green"));
		assertEquals(-1, dao.findSkinId("green"));
	}
}
