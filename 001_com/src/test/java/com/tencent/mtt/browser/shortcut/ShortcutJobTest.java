/*
 * Starts the main activity once and checks through the system ShortcutManager that exactly one
 * pinned shortcut exists and that it launches with the main action. Boot flag 4 must also be
 * cleared.
 */
package com.tencent.mtt.browser.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ShortcutInfo;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.boot.browser.BrowserFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Desktop shortcuts from the start: the first start of a build pins the launcher shortcut once. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobTest {
	@Test
	public void firstStartPinsTheLauncherShortcut() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Idling lets work posted during the start pin the shortcut before the list is read.
		ShadowLooper.idleMainLooper();
		List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication()
				.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
		assertEquals("one launcher shortcut is pinned", 1, pinned.size());
		assertEquals("android.intent.action.MAIN", pinned.get(0).getIntent().getAction());
		assertFalse("and the boot flag is cleared", BrowserFlags.isFlagSet(4));
	}
}
