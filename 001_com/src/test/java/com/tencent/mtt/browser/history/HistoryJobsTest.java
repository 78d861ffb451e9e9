/*
 * Drives the history feature through MainActivity under Robolectric. A VIEW intent loads PAGE in
 * the current tab, the test fires the WebView client's onPageFinished itself, and it polls the
 * history manager until the address is recorded. The history window is then opened from the menu
 * with the bookmark tests' helpers: a row and its address line are checked, the tab is moved
 * elsewhere, and tapping the row brings PAGE back. Finally the window's clear button must empty
 * both the listed rows and the stored entries.
 */
package com.tencent.mtt.browser.history;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static com.tencent.mtt.browser.bookmark.BookmarkJobsTest.idle;
import static com.tencent.mtt.browser.bookmark.BookmarkJobsTest.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.historyview.HistoryItemView;
import com.tencent.mtt.browser.layer.TabWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


/**
 * The history jobs from the start: a page that finishes loading in a tab is recorded; the menu's
 * bookmarks-and-history item (window 135) lists it, a row opens its page in the tab window, and the window's
 * clear button empties the history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobsTest {
	/**
	 * The test reports the finish of this address itself through the WebView client, so no server
	 * is started for it.
	 */
	static final String PAGE = "http://127.0.0.1:9/visited.html";

	/**
	 * Scans the entries that queryEntries(0, 1000, 0) returns for one whose url equals the given
	 * one exactly, and returns false when none does.
	 */
	static boolean recorded(String url) {
		for (BookmarkItem item : HistoryManager.getOrCreateInstance().queryEntries(0, 1000, 0)) {
			if (url.equals(item.url)) return true;
		}
		return false;
	}

	@Test
	public void pageLoadIsRecordedListedOpenedAndCleared() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle(10);
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
		ShadowLooper.idleMainLooper();
		WebView web = find(TabWindowManager.getInstance().getRootLayout(), WebView.class);
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
		// Recording the visit completes after onPageFinished returns, so the looper is idled up to
		// 300 times until the address appears.
		for (int i = 0; i < 300 && !recorded(PAGE); i++) {
			idle(1);
		}
		assertTrue("the finished page is recorded", recorded(PAGE));

		Activity history = openFromMenu(101);
		HistoryItemView row = find(history.getWindow().getDecorView(), HistoryItemView.class);
		assertNotNull("the history window lists the page", row);
		// The address line is taken as the second child of the row's TitleUrlView; a height of at
		// least one line height means it is not squeezed under the title.
		android.widget.TextView address = (android.widget.TextView) find(row, com.tencent.mtt.browser.historyview.TitleUrlView.class).getChildAt(1);
		assertTrue("its address shows whole under its title", address.getHeight() >= address.getLineHeight());
		// The tab is sent to another address first, so the url can be PAGE again only if the row
		// tap opened it.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/other.html")));
		ShadowLooper.idleMainLooper();
		row.performClick();
		idle(3);
		assertEquals(PAGE, TabWindowManager.getInstance().getCurrentWindow().getUrl());

		history = openFromMenu(101);
		// The first Button found in the history window's views is the one pressed as the clear
		// button.
		android.widget.Button clear = find(history.getWindow().getDecorView(), android.widget.Button.class);
		clear.performClick();
		idle(3);
		assertNull(find(history.getWindow().getDecorView(), HistoryItemView.class));
		// Both the view and the store are checked, so a list that merely hid its rows would not
		// pass.
		assertEquals(0, HistoryManager.getOrCreateInstance().queryEntries(0, 1000, 0).size());
	}
}
