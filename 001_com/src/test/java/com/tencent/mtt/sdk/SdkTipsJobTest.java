/*
 * Sends the tips action with title, content and url extras to BrowserSdkService and waits for an
 * active notification with that title. It then checks the notification's text and reads the intent
 * a tap would send through the PendingIntent shadow: a VIEW of the url, limited to this app's
 * package.
 */
package com.tencent.mtt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web engine SDK's tip from the start: its intent to the SDK service shows a notification
 * with the tip's title and text, whose tap opens the tip's page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTipsJobTest {
	@Test
	public void engineTipShowsANotificationThatOpensItsPage() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		Application app = RuntimeEnvironment.getApplication();
		Intent tip = new Intent("com.tencent.mttkankan.ACTION_TBS_TIPS").setPackage(app.getPackageName())
				.putExtra("title", "New engine").putExtra("content", "Pages load faster").putExtra("url", "http://tips.example/engine");
		Robolectric.buildService(BrowserSdkService.class, tip).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		// Scans the active notifications every 100 ms for up to 30 seconds. Matching by title
		// skips any other notification the boot may post.
		for (int i = 0; i < 300 && shown == null; i++) {
			Thread.sleep(100);
			for (StatusBarNotification n : nm.getActiveNotifications()) {
				// String.valueOf turns a missing title into the text null, so a notification
				// without a title never matches.
				if ("New engine".equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) shown = n.getNotification();
			}
		}
		assertNotNull("the tip shows as a notification", shown);
		assertEquals("Pages load faster", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// getSavedIntent returns the intent stored in the PendingIntent without sending it.
		Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("http://tips.example/engine", open.getDataString());
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(app.getPackageName(), open.getPackage());
	}
}
