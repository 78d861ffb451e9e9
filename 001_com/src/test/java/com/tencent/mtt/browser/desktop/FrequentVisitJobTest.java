package com.tencent.mtt.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.account.AccountJobsTest;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.shortcut.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The frequent-visit page from the start: when the browser leaves the front, the most visited
 * pages (a visited page and the default sites) are recomputed, and the page the desktop shortcut
 * opens lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentVisitJobTest {
	static final String PAGE = "http://127.0.0.1:9/often.html";

	static boolean recorded() {
		for (BookmarkItem item : HistoryManager.getOrCreateInstance().queryEntries(0, 50, 0)) {
			if (PAGE.equals(item.url)) return true;
		}
		return false;
	}

	static void waitFor(String listed) throws InterruptedException {
		for (int i = 0; i < 300 && !FrequentVisitActvity.getList().toString().contains(listed); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void shortcutPageListsVisitedPages() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.pause().resume();
		waitFor("Novel");
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
		ShadowLooper.idleMainLooper();
		WebView web = AccountJobsTest.find(TabWindowManager.getInstance().getRootLayout(), WebView.class);
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
		for (int i = 0; i < 300 && !recorded(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		c.pause();
		waitFor("often");
		FrequentVisitActvity page = Robolectric.buildActivity(FrequentVisitActvity.class, ShortcutManager.getFrequentVisitIntent()).setup().get();
		String shown = AccountJobsTest.texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains(PAGE + "|"));
		assertTrue("the default sites count as visited: " + shown, shown.contains("Novel|"));
	}

	@Test
	public void launcherInquiryIsAnsweredWithTheShortcut() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.tencent.qlauncher.action.ACTION_INQUIRY_QQBrowser_SHORTCUT").setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		String reply = null;
		for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.qlauncher.action.ACTION_UPDATE_QQBrowser_SHORTCUT".equals(sent.getAction())) {
				reply = sent.getStringExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		assertEquals(ShortcutManager.getFrequentVisitIntent().toUri(0), reply);
		assertEquals("the reply opens the frequent-visit page", FrequentVisitActvity.class.getName(),
				app.getPackageManager().resolveActivity(Intent.parseUri(reply, 0), 0).activityInfo.name);
	}
}
