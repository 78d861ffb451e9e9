/*
 * Boots MainActivity against the server from ResidentNotificationJobTest that asks for the
 * resident notification. It then waits until the decor view holds a PushTipsBubble and the server
 * has received two push/registerToken calls. The tip's text is read through SettingJobsTest.texts,
 * and the weather notification is found by its id among the active notifications.
 */
package com.tencent.mtt.browser.push;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static com.tencent.mtt.external.setting.SettingJobsTest.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.notification.ResidentNotificationJobTest;
import com.tencent.mtt.browser.push.tips.PushTipsBubble;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * Push from the start: the boot registers the device's push tokens, pulls the push messages and
 * shows the newest as a tip bubble over the page; a server preference that asks for the resident
 * notification shows the weather one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	@Test
	public void bootPullsPushTipAndShowsWeatherNotification() throws Exception {
		WupStandInServer server = ResidentNotificationJobTest.serverAskingForTheNotification();
		try {
			WupServerManager.setServerConfig(server.getAddress());
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			PushTipsBubble bubble = null;
			// The loop stops after 300 rounds of 100 ms, or once the bubble is found and two token
			// registrations have arrived. The bubble is searched for again each round because it
			// is attached later.
			for (int i = 0; i < 300 && (bubble == null || server.received("push/registerToken").size() < 2); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
				bubble = find(main.getWindow().getDecorView(), PushTipsBubble.class);
			}
			List<Object> tokens = server.received("push/registerToken");
			// Checks both size and containsAll because the registrations may arrive in either
			// order. So [notify:0, point:0] passes in either order, while [notify:0, notify:0] has
			// the right size but fails containsAll.
			assertTrue("both push tokens are registered, in either order: " + tokens,
					tokens.size() == 2 && tokens.containsAll(Arrays.asList("notify:0", "point:0")));
			assertNotNull("the pushed message shows as a tip", bubble);
			// The bubble's texts double as the failure message, so a mismatch shows what was shown
			// instead.
			assertTrue(texts(bubble), texts(bubble).contains("Your home page has news|"));

			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			boolean weather = false;
			for (StatusBarNotification n : nm.getActiveNotifications()) {
				// |= keeps the flag true once any active notification has id 83.
				weather |= n.getId() == 83;
			}
			assertTrue("the resident weather notification shows", weather);
		} finally {
			server.stop();
		}
	}
}
