package com.tencent.mtt.browser.setting;

import static com.tencent.mtt.external.setting.SettingJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/**
 * The host's settings jobs that run from the start without a settings page: the boot's update
 * check against the server set in the app's server-address setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingHostJobsTest {
	private WupStandInServer server;

	@After
	public void stopServer() {
		// The field stays null if starting the server throws, and the check keeps teardown from
		// failing a second time.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void startChecksForUpdateAndOffersTheNewerVersion() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		// the device has room for the package
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for the first upgrade request. Each of up to 300 rounds sleeps 100 ms of real time
		// and runs 200 ms of main-looper time, so the wait lasts about 30 s at most.
		for (int i = 0; i < 300 && server.received("upgrade/upgrade").isEmpty(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		// Ten more rounds let the answer reach the dialog, and would also let a second request
		// arrive before the count is checked.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		assertEquals("the boot asks the server once", 1, server.received("upgrade/upgrade").size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the newer version is offered", dialog != null && dialog.isShowing()
				&& texts(dialog.getWindow().getDecorView()).contains("Update|"));
	}
}
