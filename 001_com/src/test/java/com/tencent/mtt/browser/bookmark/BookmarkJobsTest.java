/*
 * Tests the bookmark flows from the browser's own screens and exposes two helpers that other job
 * tests reuse. idle() lets background threads and main-looper work move forward together.
 * openFromMenu() opens the toolbar menu, clicks an item and returns the activity it started. The
 * first test adds the current page through the menu, checks storage and the list row, and opens
 * the page again from the row. The second test points the server config at a local server, saves
 * an account and a local bookmark, then calls the page bridge's synchronize. It checks the
 * requests the server saw, the stored pc_bookmark rows and the callback URL loaded into the web
 * view.
 */
package com.tencent.mtt.browser.bookmark;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static com.tencent.mtt.browser.account.AccountJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.ui.BookmarkItemView;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The bookmark jobs from the start: on a page, the menu's add-bookmark item (window 101) shows the
 * page's title and address, and its button stores the bookmark; the menu's bookmarks item
 * (window 135) lists it, and its row opens the page in the tab window; a page's sync request
 * fetches the account's bookmarks from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {
	/**
	 * Loopback port 9; the tests check only the URL that the tab and the stored bookmark report,
	 * never the page content.
	 */
	static final String PAGE = "http://127.0.0.1:9/marked.html";

	/**
	 * Each round sleeps 100 ms of real time so other threads can progress, then runs main-looper
	 * work due within 200 ms of looper time; idle(5) therefore gives other threads about half a
	 * second.
	 */
	public static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Clicks the toolbar view with id 104 to show the menu, then the given item, and returns the
	 * activity that item started. It reads TabWindowManager's root layout, so a MainActivity must
	 * already be set up.
	 */
	public static Activity openFromMenu(int itemId) {
		View root = TabWindowManager.getInstance().getRootLayout();
		find(root, BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		find(root, BrowserMenuView.class).findViewById(itemId).performClick();
		ShadowLooper.idleMainLooper();
		return next();
	}

	@Test
	public void menuAddsBookmarkThatTheBookmarksWindowListsAndOpens() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the work started by MainActivity's setup run before a page is opened.
		idle(5);
		// An ACTION_VIEW intent delivered through newIntent opens the page the way an outside link
		// would.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper();

		Activity add = openFromMenu(100);
		find(add.getWindow().getDecorView(), Button.class).performClick();
		idle(2);
		BookmarkItem stored = null;
		// Scans every stored bookmark for the page's URL, so other rows in the store do not affect
		// the check; the last match is kept.
		for (BookmarkItem b : BookmarkManager.getInstance().getAllBookmarks()) {
			if (PAGE.equals(b.url)) stored = b;
		}
		assertNotNull("the bookmark is stored", stored);

		Activity bookmarks = openFromMenu(101);
		BookmarkItemView row = find(bookmarks.getWindow().getDecorView(), BookmarkItemView.class);
		assertNotNull("the bookmarks window lists it", row);
		// A title shorter than one line height is clipped by its row.
		assertTrue("its title shows whole", find(row, android.widget.TextView.class).getHeight() >= find(row, android.widget.TextView.class).getLineHeight());
		// Moving to another page first proves that the row click, not the earlier visit, brings
		// the current window back to PAGE.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/other.html")));
		ShadowLooper.idleMainLooper();
		row.performClick();
		idle(3);
		assertEquals(PAGE, TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	/**
	 * A signed-in account's page asks the browser to sync (mtt.synchronize): the bookmark sync
	 * uploads the local bookmark, fetches the account's bookmarks from the server, stores the pc
	 * ones and answers the page.
	 */
	@Test
	public void pageSyncStoresTheServersBookmarksAndAnswersThePage() throws Exception {
		com.tencent.mtt.standin.WupStandInServer server = new com.tencent.mtt.standin.WupStandInServer().start(0);
		try {
			// Must come before MainActivity is built, so every request made after this goes to the
			// local server.
			com.tencent.mtt.base.wup.WupServerManager.setServerConfig(server.getAddress());
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			ShadowLooper.idleMainLooper();
			// The account is saved directly rather than through a login; its number, 10001, is
			// what the server records for each sync request.
			com.tencent.mtt.base.account.AccountInfo account = new com.tencent.mtt.base.account.AccountInfo();
			account.qq = "10001";
			account.A2 = "a2";
			com.tencent.mtt.base.account.AccountManager.getInstance().saveAccount(account);
			BookmarkItem local = new BookmarkItem("Kept here", "http://kept.example/");
			BookmarkManager.getInstance().addBookmark(local);
			main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://browser.example/account.html")));
			ShadowLooper.idleMainLooper();
			android.webkit.WebView web = TabWindowManager.getInstance().getCurrentWindow().getX5WebView().getRealWebView().getSystemWebView();
			// The object registered as "mtt" is the bridge a page's script calls, and the test
			// calls synchronize on it directly with the callback name synced.
			com.tencent.mtt.browser.jsapi.AccountJsBridge mtt = (com.tencent.mtt.browser.jsapi.AccountJsBridge) Shadows.shadowOf(web).getJavascriptInterface("mtt");
			mtt.synchronize("synced");
			// The answer comes back as a javascript: URL loaded into the web view, so the loop
			// polls up to 300 rounds for a loaded URL naming the callback.
			for (int i = 0; i < 300 && !String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("synced"); i++) {
				idle(1);
			}
			// The server lists the account numbers it saw per request, so both the upload and the
			// fetch must each have come in once, for 10001.
			assertEquals("the local bookmark goes up first", "[10001]", server.received("bookmarku/setBookMarksU").toString());
			assertEquals("[10001]", server.received("bookmarku/getBookMarksU").toString());
			// Rows are read in order_index order, so the expected string fixes both what was
			// stored and its order.
			android.database.Cursor c = com.tencent.mtt.browser.db.BrowserDatabase.open().query("pc_bookmark", new String[] { "title", "url" }, null, null, null, null, "order_index");
			StringBuilder rows = new StringBuilder();
			while (c.moveToNext()) rows.append(c.getString(0)).append('|').append(c.getString(1)).append(';');
			c.close();
			assertEquals("Docs on the desk|http://docs.example/;Team news|http://news.example/team;", rows.toString());
			String answer = Shadows.shadowOf(web).getLastLoadedUrl();
			assertNotNull(answer);
			// Backslashes are removed first because the JSON inside the URL may be escaped; a res
			// of 0 is what the test takes as success.
			assertTrue(answer, answer.startsWith("javascript:(synced.call") && answer.replace("\\", "").contains("\"res\":0"));
			// Deletes the local bookmark added above, so it does not stay in the bookmark store
			// after this test.
			BookmarkManager.getInstance().deleteBookmark(local);
		} finally {
			server.stop();
		}
	}
}
