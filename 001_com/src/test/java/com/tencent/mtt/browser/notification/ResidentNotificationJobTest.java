/*
 * Drives the resident notification from a WupStandInServer whose copied data folder gets one extra
 * preference line. The test then starts MainActivity and polls the system NotificationManager for
 * the notification under ResidentNotification.ID. The RemoteViews of the notification it finds are
 * inflated into a throwaway FrameLayout so a button can be clicked, and the activity that click
 * starts is read from Robolectric's record. The second test needs no server: it sends the tap
 * broadcast itself and checks the search route and the page route. PushJobsTest reuses
 * serverAskingForTheNotification.
 */
package com.tencent.mtt.browser.notification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mttkankan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The resident notification's buttons from the start: the server asks for the notification, the
 * weather one shows, and a tap on its settings button opens the notification settings page
 * (qb://setting/notification) in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationJobTest {
	/**
	 * Returns the active notification with the resident id, or null while none is posted; the
	 * polling loop below relies on that null.
	 */
	static Notification notification(Application app) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			if (n.getId() == ResidentNotification.ID) return n.getNotification();
		}
		return null;
	}

	/** A stand-in server whose preferences ask for the resident notification. */
	public static WupStandInServer serverAskingForTheNotification() throws IOException {
		// The data is copied into a fresh temporary folder, so the appended line never touches the
		// default folder that other tests read.
		File data = Files.createTempDirectory("standin").toFile();
		for (File f : new File(WupStandInServer.DEFAULT_DATA_DIR).listFiles()) {
			// Only plain files are copied; any subfolders of the default data folder are left out.
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// With APPEND as its only option, Files.write throws if preferences.properties is missing,
		// so the copied default folder has to contain one.
		Files.write(new File(data, "preferences.properties").toPath(), "ANDROID_NOTIFICATION_SHOW=1\n".getBytes(), StandardOpenOption.APPEND);
		// Port 0 lets the system pick a free port, which getAddress then reports.
		return new WupStandInServer(data).start(0);
	}

	@Test
	public void settingsButtonTapOpensNotificationSettings() throws Exception {
		WupStandInServer server = serverAskingForTheNotification();
		try {
			// This has to be set before the activity starts, so that the boot's requests go to
			// this server.
			WupServerManager.setServerConfig(server.getAddress());
			Robolectric.buildActivity(MainActivity.class).setup();
			Application app = RuntimeEnvironment.getApplication();
			// The loop runs up to 300 rounds of 100 ms, about 30 seconds. The server answers on
			// other threads, so real sleeps are needed, and each idle runs whatever those threads
			// posted to the main looper.
			for (int i = 0; i < 300 && notification(app) == null; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			// apply inflates the RemoteViews so its buttons can be clicked; if the loop timed out,
			// notification(app) is null and this line throws.
			View views = notification(app).contentView.apply(app, new FrameLayout(app));
			// Activities started during the boot are cleared, so the next one read is the one the
			// tap starts.
			Shadows.shadowOf(app).clearNextStartedActivities();
			views.findViewById(R.id.iconSetting).performClick();
			ShadowLooper.idleMainLooper();
			Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals("qb://setting/notification", opened.getDataString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void hotWordTapOpensItsPageOrSearchesTheWord() {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast carries button 103 and a hot word but no hoturl, so a search intent is
		// expected.
		Intent tap = new Intent(ResidentNotification.ACTION).setPackage(app.getPackageName()).putExtra("buttonid", 103).putExtra("hot", "rain");
		app.sendBroadcast(tap);
		ShadowLooper.idleMainLooper();
		Intent search = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mttkankan.action.SEARCH", search.getAction());
		// The word is read back under the extra key "quary", spelled as the receiver stores it.
		assertEquals("rain", search.getStringExtra("quary"));
		// The same intent is sent again with a hoturl added, and the page address now takes the
		// place of the search.
		app.sendBroadcast(tap.putExtra("hoturl", "http://hot.example/rain"));
		ShadowLooper.idleMainLooper();
		assertEquals("http://hot.example/rain", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
	}
}
