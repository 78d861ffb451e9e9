/*
 * Starts the main activity under Robolectric and checks four settings the system reaches: the
 * stored rotation lock, the toast after the default-browser chooser answers, the manage-space
 * screen clearing history while keeping an unchecked cache, and the one-time pad layout tip. Every
 * test waits with idle, which mixes real sleeps for background threads with main-looper time.
 */
package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.setting.managespace.ManageSpaceActivity;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mttkankan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Host settings that the system reaches: the stored rotation lock holds the window, the
 * default-browser chooser's answer is told to the user, the system's "manage space" button
 * opens the screen that clears the browsing data, and a pad's first start tells of its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSystemJobsTest {
	/**
	 * Each round sleeps 100 ms so worker threads can run, then runs the main-looper tasks due
	 * within the next 200 ms of shadow time. idle(5) thus costs about 0.5 s of real time and 1 s
	 * of looper time.
	 */
	static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void startKeepsTheActivityInTheLockedOrientation() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(5);
		// The start must leave 2 stored, and the window's requested orientation must follow from
		// that stored value.
		assertEquals("the start stores the portrait lock", 2, BootSettings.getInstance().getRotate());
		assertEquals("which holds the window upright", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
				main.getRequestedOrientation());
	}

	@Test
	public void chooserAnswerForTheDefaultBrowserIsTold() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(2);
		// the system chooser hands back the address it was asked for, with the request's mark
		Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/help"));
		// The set_default_browser extra marks this view intent as the answer to the
		// default-browser request. The latest toast must then carry the only-browser string.
		answer.putExtra("set_default_browser", true);
		controller.newIntent(answer);
		idle(2);
		assertEquals("no other app opens web links here",
				controller.get().getString(R.string.setting_default_browser_only),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manageSpaceScreenClearsTheBrowsingHistory() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		BookmarkItem seen = new BookmarkItem("t", "http://page.example/seen.html");
		HistoryManager.getOrCreateInstance().addVisit("t", seen.url, null, false);
		// Idles three rounds so the visit is stored before hasEntry is checked. The later
		// "cleared" assertion means something only if the entry was there first.
		idle(3);
		assertTrue(HistoryManager.getOrCreateInstance().hasEntry(seen));
		ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		screen.findViewById(R.id.clear).performClick();
		// Polls up to 300 rounds until the clear has run and the screen is finishing.
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			idle(1);
		}
		assertFalse("the history is cleared", HistoryManager.getOrCreateInstance().hasEntry(seen));
		assertTrue("and the screen closes", screen.isFinishing());
	}

	@Test
	public void manageSpaceScreenKeepsTheCacheLeftUnchecked() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
		assertTrue(cached.createNewFile());
		ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		// Row 4 must report unchecked before the clear is pressed. The file created above must
		// then survive the clear.
		assertFalse("the cache row is unchecked", screen.changeChecked(4));
		screen.findViewById(R.id.clear).performClick();
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			idle(1);
		}
		assertTrue("the cache the user left unchecked stays", cached.exists());
	}

	@Test
	@Config(qualifiers = "w720dp-h1024dp")
	public void firstStartOnAPadTellsOfThePadLayoutSwitch() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		String tip = RuntimeEnvironment.getApplication().getString(R.string.setting_switch_pad_push_tips_content);
		// Polls until the latest toast shows the tip text, at most 300 rounds.
		for (int i = 0; i < 300 && !tip.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(1);
		}
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		// The key is read with a default of true, so only a stored false passes. That stored false
		// is what stops a later start from showing the tip again.
		assertFalse("once", AppSettings.getInstance().getBoolean("key_can_show_switch", true));
	}
}
