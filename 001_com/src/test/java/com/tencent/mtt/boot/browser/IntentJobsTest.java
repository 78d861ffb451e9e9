/*
 * Drives MainActivity through Robolectric and feeds it new intents after setup, checking where
 * each one lands. After each newIntent the main looper is idled, so posted work runs before the
 * singleton TabWindowManager's current window is read. findFeeds walks that window's view tree to
 * locate the feeds page, which is then compared with the window's shown page. The shortcut case is
 * checked through the application's started-activity queue, which is drained first so that only
 * activities started by that intent are seen.
 */
package com.tencent.mtt.boot.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.desktop.BaiduActivity;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsPage;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Intents to the main activity after the start: a qb:// address another app asks to view opens
 * its page in the current window, and the search shortcut (KEY_PID baidushortcut) opens the search
 * shortcut page. (The boot keeps its state in singletons, so both are one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class IntentJobsTest {

	/**
	 * Pre-order depth-first search: the view itself is tested before its children, the first match
	 * in child order is returned, and null comes back when no FeedsPage exists anywhere below.
	 */
	static FeedsPage findFeeds(View v) {
		if (v instanceof FeedsPage)
			return (FeedsPage) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				FeedsPage found = findFeeds(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aQbUrlOpensItsPageAndTheSearchShortcutOpensItsPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the work posted during setup, so the later intent meets a finished start.
		ShadowLooper.idleMainLooper();

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://ext/feeds")));
		ShadowLooper.idleMainLooper();
		MainFrame window = TabWindowManager.getInstance().getCurrentWindow();
		assertFalse(window.isHomeShowing());
		FeedsPage page = findFeeds(window.getView());
		assertNotNull("the window holds the feeds page", page);
		assertEquals("the feeds page is the page shown", page, window.getWebPage());
		assertEquals("qb://ext/feeds", window.getUrl());

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the records of activities started so far, such as during the start, so the next
		// read returns only what the shortcut intent starts.
		while (app.getNextStartedActivity() != null) {
		}
		Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("http://search.example/"));
		// The KEY_PID extra decides the handling even though the data is an ordinary http address;
		// the result is checked only by the started component's class name.
		shortcut.putExtra("KEY_PID", "baidushortcut");
		controller.newIntent(shortcut);
		ShadowLooper.idleMainLooper();
		Intent started = app.getNextStartedActivity();
		assertNotNull("an activity is started", started);
		assertEquals(BaiduActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void anAppIntentWithAWordForItsPositionOpensThePage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://ext/feeds"));
		// The ChannelID and PosID extras ride along with the same qb address, and the current
		// window's URL must still be exactly that address.
		intent.putExtra("ChannelID", "app.example");
		intent.putExtra("PosID", "top");
		controller.newIntent(intent);
		ShadowLooper.idleMainLooper();
		assertEquals("qb://ext/feeds", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}
}
