/*
 * Starts the main activity, opens a page from a view intent, and drives the toolbar and menu to
 * share it. It then checks for a chooser intent wrapping a send intent that carries the page
 * address. It also checks that a notification with the default id is active. Each click is
 * followed by idling the main looper, so the next view exists before the test searches for it.
 */
package com.tencent.mtt.browser.share;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sharing from the start: a page opens, the toolbar's menu button shows the menu, its share item
 * hands the page to the share controller, which sends it to the app the user picks (the chooser)
 * and ends with the completed notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	@Test
	public void menuShareSendsPageToChosenAppAndNotifies() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
		ShadowLooper.idleMainLooper();
		View root = TabWindowManager.getInstance().getRootLayout();
		// Clicks the toolbar view with id 104. The next step expects a BrowserMenuView in the root
		// layout.
		find(root, BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		BrowserMenuView menu = find(root, BrowserMenuView.class);
		assertNotNull("the menu shows", menu);
		// Clicks the menu view with id 106, which must start the chooser.
		menu.findViewById(106).performClick();
		ShadowLooper.idleMainLooper();

		// getNextStartedActivity takes the latest started intent out of the shadow application's
		// queue.
		Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text only has to contain the page address; other text around it is allowed.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://page.example/a.html"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		boolean shown = false;
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			// Any active notification with the default id sets shown to true; other notifications
			// leave it unchanged.
			shown |= n.getId() == NotificationHelper.DEFAULT_ID;
		}
		assertTrue("the completed notification shows", shown);
	}
}
