/*
 * Opens a page in MainActivity, then builds an anonymous NavBarLayout whose content hook does
 * nothing and whose heights are fixed at 100 expanded and 0 collapsed. With tab content left out,
 * only the toolbar and the show logic are exercised. Showing the bar attaches it to the
 * TabWindowManager root layout. The refresh click is checked against the reload count that
 * Robolectric's WebView shadow keeps.
 */
package com.tencent.mtt.browser.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.TabWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The overlay bar over a page: it joins the browser's root layout, and its refresh button reloads the page. */
@RunWith(RobolectricTestRunner.class)
public class NavBarJobTest {

	@Test
	public void barShowsOverThePageAndItsRefreshReloadsIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
		ShadowLooper.idleMainLooper();
		NavBarLayout bar = new NavBarLayout(controller.get()) {
			@Override
			protected void setupContent(BrowserTabInfo tabInfo) {
			}

			@Override
			protected int getExpandedHeight() {
				return 100;
			}

			@Override
			protected int getCollapsedHeight() {
				return 0;
			}
		};
		// buildToolbar has to run before the click below, because it is what creates
		// refreshButton.
		bar.buildToolbar();
		// Showing is what gives the bar a parent; the next assertion checks that this parent is
		// the root layout and not some other container.
		bar.showPartially(100);
		assertSame("the bar joins the root layout", TabWindowManager.getInstance().getRootLayout(), bar.getParent());

		// The real WebView is the first child of the engine's current view. Its reload count is
		// read before the click, so the check is relative and does not assume earlier reloads were
		// zero.
		WebView web = (WebView) BrowserEngine2.getInstance().getCurrentWebView().getRealWebView().getChildAt(0);
		int reloads = shadowOf(web).getReloadInvocations();
		bar.refreshButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("refresh reloads the page", reloads + 1, shadowOf(web).getReloadInvocations());
		// A reload keeps the same address in the current window; the refresh button must not
		// navigate anywhere else.
		assertEquals("which stays in front", "http://page.example/a.html", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}
}
