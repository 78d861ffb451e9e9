/*
 * Builds notifications with NotificationBuilder and posts them through NotificationHelper's static
 * methods, checking them in the system NotificationManager that Robolectric records. One test
 * posts under a fixed id and a generated id and then cancels everything. The other checks that the
 * two id generators give distinct values at or above FIRST_GENERATED_ID.
 */
package com.tencent.mtt.browser.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tencent.mtt.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The browser's notifications are posted in its channel under their ids, new ids never clash
 * with the fixed ones, and cancelAll takes away every notification that was recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	private NotificationManager nm;

	@Before
	public void setUp() {
		// The manager is fetched and emptied before each test, so the counts of active
		// notifications start at zero.
		nm = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Android will not post a notification that has no small icon, so one is set; only the title
	 * differs between calls.
	 */
	private static Notification build(String title) {
		return new NotificationBuilder(AppContext.context).setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title).build();
	}

	@Test
	public void showsInChannelAndCancelsAllRecorded() {
		Notification n = build("weather");
		// Building alone is expected both to tag the notification with the channel and to register
		// that channel with the manager.
		assertEquals(NotificationBuilder.CHANNEL_ID, n.getChannelId());
		assertTrue(nm.getNotificationChannel(NotificationBuilder.CHANNEL_ID) != null);

		NotificationHelper.showNotification(n, 83);
		int id = NotificationHelper.nextNotificationId();
		// The generated id differs from 83, so both notifications stay and the count is 2; an id
		// equal to 83 would replace the first notification and leave 1.
		NotificationHelper.notify(build("share"), id);
		assertEquals(2, nm.getActiveNotifications().length);

		NotificationHelper.cancelAll();
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void generatedIdsAreNewAndAboveFixedIds() {
		int a = NotificationHelper.nextNotificationId();
		int b = NotificationHelper.generateNotificationId();
		// a and b come from consecutive calls on the two generators; equal values would mean an id
		// was handed out twice.
		assertNotEquals(a, b);
		assertTrue(a >= NotificationHelper.FIRST_GENERATED_ID && b >= NotificationHelper.FIRST_GENERATED_ID);
	}
}
