/*
 * Sends the running main activity two kinds of new intent and checks the windows they open. A
 * share intent with a list of pages opens a window for each page. A FASTSPREAD intent with a page
 * bundle opens that page in the current window.
 */
package com.tencent.mtt.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Pages shared to this browser from the start: the share intent (from-where 27) with its page
 * list opens each page in a window of its own; the tapped notification of a page sent over the
 * nearby connection (FASTSPREAD) opens that page.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPagesJobTest {
	@Test
	public void sharedPagesOpenInWindows() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		ArrayList<ShareItem> pages = new ArrayList<ShareItem>();
		pages.add(new ShareItem("friend", "One", "http://shared.example/one"));
		pages.add(new ShareItem("friend", "Two", "http://shared.example/two"));
		// fromWhere must be passed as a byte, here 27. It comes with share_open_type 0 and the
		// list of ShareItems under ExtraUrlList.
		c.newIntent(new Intent("com.tencent.QQBrowser.action.VIEW", Uri.parse("http://shared.example/one")).putExtra("fromWhere", (byte) 27)
				.putExtra("share_open_type", 0).putExtra("ExtraUrlList", pages));
		ShadowLooper.idleMainLooper();
		String urls = "";
		for (MainFrame w : TabWindowManager.getInstance().getWindows()) urls += w.getUrl() + "|";
		assertTrue(urls, urls.contains("http://shared.example/one|") && urls.contains("http://shared.example/two|"));
	}

	@Test
	public void tappedSharedPageNotificationOpensThePage() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		Bundle page = new Bundle();
		page.putString("url", "http://shared.example/three");
		// The page's address travels in a Bundle under the sniffer_bind_code extra.
		c.newIntent(new Intent("com.tencent.QQBrowser.action.FASTSPREAD").putExtra("sniffer_bind_code", page));
		ShadowLooper.idleMainLooper();
		assertEquals("http://shared.example/three", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}
}
