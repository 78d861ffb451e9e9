/*
 * Saves a shortcut record twice under the same app id, then reads it back: it must have the second
 * title and keep the other fields. The plain Application in @Config keeps the app's own
 * application class from starting, so the test sets AppContext itself.
 */
package com.tencent.mtt.browser.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.db.pub.ShortcutBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One shortcut record per app id: saving again replaces it, which blocks or allows reinstalling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortcutDataManagerTest {
	@After
	public void tearDown() {
		BrowserDatabase.close(true);
	}

	@Test
	public void savingAgainReplacesTheRecord() {
		AppContext.context = RuntimeEnvironment.getApplication();
		ShortcutDataManager m = new ShortcutDataManager();
		// Nothing must be stored for the id before the first save.
		assertNull(m.getShortcut("7"));
		ShortcutBean b = new ShortcutBean();
		b.appId = "7";
		b.title = "Old";
		b.url = "http://a.example/";
		b.createWhere = 1;
		b.cmdId = 3;
		m.saveShortcut(b);
		b.title = "New";
		m.saveShortcut(b);
		ShortcutBean got = m.getShortcut("7");
		assertEquals("New", got.title);
		// The int casts make both sides compare as numbers.
		assertEquals(1, (int) got.createWhere);
		assertEquals(3, (int) got.cmdId);
	}
}
