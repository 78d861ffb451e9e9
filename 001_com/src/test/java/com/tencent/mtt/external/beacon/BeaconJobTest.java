package com.tencent.mtt.external.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.beacon.event.UserAction;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The statistics SDK from the start: a start with the splash loads it, and the app's events reach it. */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobTest {

	@Test
	public void aStartWithTheSplashHandsTheAppsEventsToTheStatisticsSdk() throws Exception {
		WupStandInServer server = new WupStandInServer().start(0);
		try {
			WupServerManager.setServerConfig(server.getAddress());
			// An earlier run stored that the splash shows.
			BootSettings.getInstance().setSplash(1);
			Robolectric.buildActivity(MainActivity.class).setup();
			// The home page's top activity comes from the server, and its arrival is reported.
			for (int i = 0; i < 300 && !UserAction.getRecords().toString().contains("topimage"); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(100);
			}
			assertTrue("the splash start loads the statistics part", BeaconReporter.getInstance().isReady());
			assertTrue(UserAction.getRecords().toString(), UserAction.getRecords().toString().contains("topimage"));
		} finally {
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}

	@Test
	public void aReturnADayAfterTheLastLoginSendsTheDailyHeartbeatLoginAndStats() throws Exception {
		WupStandInServer server = new WupStandInServer().start(0);
		try {
			WupServerManager.setServerConfig(server.getAddress());
			BootSettings.getInstance().setSplash(1);
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			idleUntil(() -> !AppSettings.getInstance().getString3("key_last_login_date", "").isEmpty());
			// The manager keeps the last login's time in memory only: a day has passed since it. The
			// login's answer sets that time just after the date, so it is set until it holds.
			long dayAgo = System.currentTimeMillis() - 86400000L;
			do {
				ReflectionHelpers.setField(WupRequestManager.getInstance(), "lastLoginTime", dayAgo);
				Thread.sleep(500);
			} while ((Long) ReflectionHelpers.getField(WupRequestManager.getInstance(), "lastLoginTime") != dayAgo);
			int heartbeats = UserAction.getHeartbeats();
			// Leaving and coming back: the resume runs the boot handler's daily check (BootEventHandler.onActivityPause).
			main.pause().resume();
			idleUntil(() -> UserAction.getHeartbeats() > heartbeats && server.received("login/login").size() > 1
					&& !server.received("stat/stat").isEmpty());
			assertEquals(heartbeats + 1, UserAction.getHeartbeats());
			assertEquals(2, server.received("login/login").size());
			assertFalse(server.received("stat/stat").isEmpty());
		} finally {
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}
}
