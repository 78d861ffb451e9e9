/*
 * Runs the user center from the start against a local server that is handed to
 * AccountJobsTest.start, then opens the center from the menu and reaches the credits page. The
 * test does not run any page script. It calls the "usercenter" JavaScript object that the
 * Robolectric WebView shadow holds, and idles the main looper after each call so that posted work
 * lands before the asserts. Each call is checked by its effect: either a new UserCenterWebPage
 * appears, or the center activity starts finishing. The server is stopped in finally, so a failed
 * assert does not leave it running.
 */
package com.tencent.mtt.browser.usercenter;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.tencent.mtt.browser.account.AccountJobsTest;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.homepage.HomeJobsTest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The user center's web pages from the start: the credits page calls its "usercenter" object to
 * open a link in the user center, and another in the browser, which closes the user center; a
 * page of another host, reached by a link inside the view, cannot.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJsJobTest {
	@Test
	public void creditsPageOpensLinksInTheUserCenterAndInTheBrowser() throws Exception {
		WupStandInServer server = new WupStandInServer().start(0);
		try {
			AccountJobsTest.start(server, true);
			Activity center = BookmarkJobsTest.openFromMenu(13);
			// The first MenuItemView under the center's decor view is clicked, and the first
			// UserCenterWebPage found afterwards is taken as the credits page.
			find(center.getWindow().getDecorView(), MenuItemView.class).performClick();
			ShadowLooper.idleMainLooper();
			UserCenterWebPage credits = find(center.getWindow().getDecorView(), UserCenterWebPage.class);
			// The interface is read from the shadow of the credits page's platform WebView, so the
			// calls below reach it directly on the test thread.
			JsPageOpener usercenter = (JsPageOpener) Shadows.shadowOf(find(credits, WebView.class)).getJavascriptInterface("usercenter");
			assertNotNull(usercenter);

			usercenter.openInNewPage("{\"title\":\"Gifts\",\"url\":\"http://gifts.example/list\"}");
			ShadowLooper.idleMainLooper();
			ArrayList<UserCenterWebPage> pages = new ArrayList<UserCenterWebPage>();
			HomeJobsTest.findAll(center.getWindow().getDecorView(), UserCenterWebPage.class, pages);
			UserCenterWebPage gifts = null;
			// Any page other than credits counts as the new one; if several are found, the last in
			// findAll's order is kept.
			for (UserCenterWebPage p : pages) if (p != credits) gifts = p;
			assertNotNull("the link opens as a page of the user center", gifts);
			assertEquals("http://gifts.example/list", Shadows.shadowOf(find(gifts, WebView.class)).getLastLoadedUrl());

			WebView giftsWeb = find(gifts, WebView.class);
			// The gifts view is moved to another host before its own interface is called, so the
			// call below comes from a page the user reached by a link.
			giftsWeb.loadUrl("http://other.example/page");
			((JsPageOpener) Shadows.shadowOf(giftsWeb).getJavascriptInterface("usercenter")).openInBrowserWindow("{\"url\":\"http://other.example/shop\"}");
			ShadowLooper.idleMainLooper();
			assertFalse("a page the user reached by a link does not drive the user center", center.isFinishing());

			// An empty JSON object has no url, so this call is the no-link case.
			usercenter.openInBrowserWindow("{}");
			ShadowLooper.idleMainLooper();
			assertFalse("a call without a link keeps the user center open", center.isFinishing());

			usercenter.openInBrowserWindow("{\"url\":\"http://gifts.example/shop\"}");
			ShadowLooper.idleMainLooper();
			assertTrue("the user center closes", center.isFinishing());
			// The url is read from the current tab window, which shows the link went to the
			// browser and not to another center page.
			String url = TabWindowManager.getInstance().getCurrentWindow().getUrl();
			assertEquals("the browser opens the link", "http://gifts.example/shop", url);
		} finally {
			server.stop();
		}
	}
}
