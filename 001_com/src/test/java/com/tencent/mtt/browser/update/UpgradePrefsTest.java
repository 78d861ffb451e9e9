package com.tencent.mtt.browser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The incremental update decides from the stored merge state whether to fall back to the full
 * package; the state lives in the public settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePrefsTest {
	@Test
	public void mergeStateFollowsTheMergedPackage() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		UpgradePrefs prefs = UpgradePrefs.getInstance();
		assertFalse(prefs.isMergeFailed());
		assertFalse(prefs.isMergeSucceeded());

		prefs.setIncrementalMerge(true);
		assertTrue("a merge that left no package failed", prefs.isMergeFailed());

		File merged = new File(AppContext.context.getFilesDir(), "merged.apk");
		merged.createNewFile();
		prefs.setIncrementalQarPath(merged.getAbsolutePath());
		assertTrue(prefs.isMergeSucceeded());
		assertFalse(prefs.isMergeFailed());

		merged.delete();
		assertFalse("a lost package is no success", prefs.isMergeSucceeded());

		// the generic accessors write the store the merge keys live in (BaseSettings opens it once per process)
		prefs.setBoolean("key_main_setting_hotpoint", true);
		prefs.setLong("key_t", 7L);
		assertTrue(prefs.getBoolean("key_main_setting_hotpoint", false));
		assertEquals(7L, prefs.getLong("key_t", 0L));
	}
}
