/*
 * Tests the frequent-visit page and the launcher's shortcut inquiry. visit() opens a URL the way a
 * link would and reports the page as finished by calling the web view client directly. recorded()
 * and waitFor() poll history and the page's static list while idling the main looper. The first
 * test pauses MainActivity to get the list recomputed, then builds the page from the shortcut
 * intent and compares the order of the URLs shown. The second test sends the inquiry broadcast and
 * checks that the reply names an intent resolving to the frequent-visit page.
 */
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
 * pages (visited pages and the default sites) are recomputed, and the page the desktop shortcut
 * opens lists them, the most visited first.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentVisitJobTest {
	static final String PAGE = "http://127.0.0.1:9/often.html";
	static final String ONCE = "http://127.0.0.1:9/once.html";

	/**
	 * Looks only at the first 50 history entries, so a URL further down counts as not recorded.
	 */
	static boolean recorded(String url) {
		for (BookmarkItem item : HistoryManager.getOrCreateInstance().queryEntries(0, 50, 0)) {
			if (url.equals(item.url)) return true;
		}
		return false;
	}

	/** Opens the address as a link would, and the page finishes loading. */
	static void visit(ActivityController<MainActivity> c, String url) {
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		ShadowLooper.idleMainLooper();
		// onPageFinished is called by hand because Robolectric's web view loads nothing; callers
		// then wait for the visit to show up in history.
		WebView web = TabWindowManager.getInstance().getCurrentWindow().getX5WebView().getRealWebView().getSystemWebView();
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	static void waitFor(String listed) throws InterruptedException {
		// Polls the static list's string form up to 300 times at 100 ms and returns quietly on a
		// timeout, leaving the asserts after it to fail.
		for (int i = 0; i < 300 && !FrequentVisitActvity.getList().toString().contains(listed); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void shortcutPageListsVisitedPages() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Pausing makes the list be recomputed; the first wait is for a default site to show up in
		// it.
		c.pause().resume();
		waitFor("Novel");
		for (int i = 0; i < 3; i++) {
			visit(c, PAGE);
		}
		visit(c, ONCE);
		// The last visit must reach history before the pause, or the recomputation would miss it.
		for (int i = 0; i < 300 && !recorded(ONCE); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		c.pause();
		waitFor("once");
		// The page is built from the shortcut's own intent, as the launcher would start it.
		FrequentVisitActvity page = Robolectric.buildActivity(FrequentVisitActvity.class, ShortcutManager.getFrequentVisitIntent()).setup().get();
		String shown = AccountJobsTest.texts(page.getWindow().getDecorView());
		// Three visits to PAGE against one to ONCE must put PAGE earlier in the page's text.
		assertTrue("a page visited three times comes before one visited once: " + shown,
				shown.contains(PAGE + "|") && shown.indexOf(PAGE + "|") < shown.indexOf(ONCE + "|"));
		assertTrue("the default sites count as visited: " + shown, shown.contains("Novel|"));
	}

	@Test
	public void launcherInquiryIsAnsweredWithTheShortcut() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside this app.
		app.sendBroadcast(new Intent("com.tencent.qlauncher.action.ACTION_INQUIRY_QQBrowser_SHORTCUT").setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		String reply = null;
		// Every broadcast the app sent is scanned, and the last one with the update action gives
		// the reply.
		for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.qlauncher.action.ACTION_UPDATE_QQBrowser_SHORTCUT".equals(sent.getAction())) {
				reply = sent.getStringExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		assertEquals(ShortcutManager.getFrequentVisitIntent().toUri(0), reply);
		// Parsing the reply back into an intent and resolving it proves that it starts the
		// frequent-visit activity.
		assertEquals("the reply opens the frequent-visit page", FrequentVisitActvity.class.getName(),
				app.getPackageManager().resolveActivity(Intent.parseUri(reply, 0), 0).activityInfo.name);
	}
}
