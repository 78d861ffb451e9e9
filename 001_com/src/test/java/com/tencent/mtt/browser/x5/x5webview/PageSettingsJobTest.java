/*
 * Opens pages through OpenRequest, changes a setting from the menu or the settings screen, and
 * then reads the platform WebView settings of a page opened before the change and of one opened
 * after it. The open helper idles the main looper and follows the current tab window down to the
 * system WebView. The last test checks that a JavaScript interface is added only for the
 * cloud-disk host, and that calling it opens the file URL in the current window.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.webapp.AppResources;
import com.tencent.mtt.uifw2.base.ui.widget.StepSeekBar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the pages take from the settings and from their address: the font size, images, the cloud-disk bridge. */
@RunWith(RobolectricTestRunner.class)
public class PageSettingsJobTest {

	/**
	 * Returns the system WebView under the current tab window after the open request has run on
	 * the main looper.
	 */
	private static WebView open(String url, int requestType) {
		new OpenRequest(url).setRequestType(requestType).open();
		ShadowLooper.idleMainLooper();
		return TabWindowManager.getInstance().getCurrentWindow().getX5WebView().getRealWebView().getSystemWebView();
	}

	@Test
	public void fontSizeFromSettingsAppliesToOpenAndNewPages() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		WebView before = open("http://page.example/a.html", 1);
		Activity settings = BookmarkJobsTest.openFromMenu(104);
		ShadowLooper.idleMainLooper();
		// View 50 of the settings screen is clicked to reach the font-size StepSeekBar.
		settings.getWindow().getDecorView().findViewById(50).performClick();
		ShadowLooper.idleMainLooper();
		StepSeekBar bar = find(settings.getWindow().getDecorView(), StepSeekBar.class);
		// onProgressChanged is called directly with fromUser true instead of dragging the bar. The
		// asserts pair step 4 with zoom 120 and step 2 with zoom 100.
		bar.onProgressChanged(bar, 4, true);
		// Only 100 ms of main-looper time is idled, so the apply must run within that delay.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		assertEquals("the open page takes the new size", 120, before.getSettings().getTextZoom());
		assertEquals("a page opened later has it too", 120, open("http://page.example/b.html", 2).getSettings().getTextZoom());
		bar.onProgressChanged(bar, 2, true);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(100, before.getSettings().getTextZoom());
	}

	@Test
	public void imageSettingFromTheMenuAppliesToOpenAndNewPages() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		WebView before = open("http://page.example/a.html", 1);
		BookmarkJobsTest.openFromMenu(109);
		ShadowDialog.getLatestDialog().findViewById(1).performClick(); // never load images
		ShadowLooper.idleMainLooper();
		assertFalse("the open page stops loading images", before.getSettings().getLoadsImagesAutomatically());
		assertFalse("a page opened later too", open("http://page.example/b.html", 2).getSettings().getLoadsImagesAutomatically());

		// A second use of the same menu item, with no dialog click, is expected to turn images
		// back on for the open page and for new pages.
		BookmarkJobsTest.openFromMenu(109);
		ShadowLooper.idleMainLooper();
		assertTrue("the item turns images on again", before.getSettings().getLoadsImagesAutomatically());
		assertTrue(open("http://page.example/c.html", 2).getSettings().getLoadsImagesAutomatically());
	}

	@Test
	public void cloudDiskPagesGetTheirBridge() {
		Robolectric.buildActivity(MainActivity.class).setup()
				.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
		ShadowLooper.idleMainLooper();
		// An ordinary host gets no cloud-disk interface under that name.
		assertNull("other pages lack it", Shadows.shadowOf(open("http://page.example/a.html", 1)).getJavascriptInterface("baiduyun"));

		WebView cloud = open("http://pan.baidu.com/disk/home", 2);
		AppResources bridge = (AppResources) Shadows.shadowOf(cloud).getJavascriptInterface("baiduyun");
		// download must return true and open the file URL as the current window's URL.
		assertTrue("the page's download call opens the file", bridge.download("http://pan.baidu.com/file/a.zip"));
		ShadowLooper.idleMainLooper();
		assertEquals("http://pan.baidu.com/file/a.zip", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}
}
