/*
 * Makes another browser the handler for web links and seeds the visit counters. It then starts the
 * main activity and waits for the default-browser tip bubble. Finally it checks the tip's text,
 * that its button opens the settings window at the default-browser page, and that the tip is
 * removed afterwards.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.account.AccountJobsTest;
import com.tencent.mtt.browser.homepage.HomeJobsTest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.push.tips.PushTipsBubble;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start's default-browser check: on the third day running of use while another browser is
 * the default, the tip asking to become the default browser shows; its button opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultBrowserPromptJobTest {
	@Test
	public void thirdDayRunningWithAnotherDefaultBrowserShowsTheDefaultBrowserTip() throws Exception {
		// another browser opens web links, and this one was used yesterday and the day before
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "browser.example";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), other);
		// The last visit is set one hour (3600000 ms) before now, with a day count of 2. The start
		// is then expected to count the third day.
		AppSettings.getInstance().setLong("key_default_browser_visit_time", System.currentTimeMillis() - 3600000L);
		AppSettings.getInstance().setInt("key_default_browser_visit_day", 2);
		Robolectric.buildActivity(MainActivity.class).setup();
		AtomicReference<PushTipsBubble> tip = new AtomicReference<PushTipsBubble>();
		// Each round sleeps 100 ms and advances the main looper by one second, for up to 300
		// rounds, looking for a PushTipsBubble in the root layout.
		for (int i = 0; i < 300 && tip.get() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			tip.set(HomeJobsTest.find(TabWindowManager.getInstance().getRootLayout(), PushTipsBubble.class));
		}
		assertTrue("the start counts the third day and shows the tip", tip.get() != null);
		// The default of -1 tells a missing key from a reset one, so only a stored 0 passes.
		assertEquals("the count starts again", 0, AppSettings.getInstance().getInt("key_default_browser_visit_day", -1));
		String shown = AccountJobsTest.texts(tip.get());
		assertTrue("the tip has its text and button: " + shown, shown.startsWith("Make this your default browser, so links open here|Set|"));

		HomeJobsTest.find(tip.get(), ClickableView.class).performClick();
		// peekNextStartedActivity reads the started intent without taking it out of the shadow
		// application's queue.
		Intent settings = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// The intent must carry both the window id 104 and the page value 13 as extras.
		assertEquals("its button opens the settings window", 104, settings.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		assertEquals("at the default-browser page", 13, settings.getIntExtra("showSecondView", -1));
		assertTrue("which shows the main settings page (it lacks that one)",
				HomeJobsTest.find(AccountJobsTest.next().getWindow().getDecorView(), BaseSettingPage.class) != null);
		// A null parent means the click took the bubble out of the view tree.
		assertNull("and the tip is gone", tip.get().getParent());
	}
}
