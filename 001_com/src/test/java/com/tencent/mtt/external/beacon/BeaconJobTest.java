package com.tencent.mtt.external.beacon;

import static org.junit.Assert.assertTrue;

import com.tencent.beacon.event.UserAction;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
			for (int i = 0; i < 150 && !UserAction.getRecords().toString().contains("topimage"); i++) {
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
}
