package com.tencent.mtt.external.setting;

import static com.tencent.mtt.external.setting.SettingJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.LogUploadHelper;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The about page (the settings page's last row opens it): its own update row offers the newer
 * version that the server names, taps on its version label tell the server address in use, and
 * its logo opens the debug log and page debugging.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPageJobTest {
	private WupStandInServer server;

	/** Starts the program and opens the about page from the settings page. */
	static Activity openAboutPage() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return PacketCaptureInstallJobTest.aboutPageFromMenu();
	}

	@Test
	public void updateRowOffersTheNewerVersion() throws Exception {
		Activity about = openAboutPage();
		// the device has room for the package
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		about.findViewById(1000).performClick();
		PacketCaptureInstallJobTest.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("Update|");
		});
		assertEquals("the row asks the server", 1, server.received("upgrade/upgrade").size());
	}

	@Test
	public void threeTapsOnTheVersionLabelShowTheServerAddress() throws Exception {
		Activity about = openAboutPage();
		for (int i = 0; i < 3; i++) {
			about.findViewById(1009).performClick();
			SettingJobsTest.idle(4); // taps 300 ms apart count
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(WupServerManager.getServerAddress()));
	}

	@Test
	public void logoLongPressTurnsTheDebugLogOnAndFiveTapsTurnOnPageDebugging() {
		Activity about = openAboutPage();
		View logo = SettingJobsTest.find(about.getWindow().getDecorView(), QBImageView.class);
		logo.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(100).performClick();
		assertTrue("the log dialog's OK keeps the log", LogUploadHelper.isEnabled());
		for (int i = 0; i < 5; i++) {
			logo.performClick();
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(100).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("the debug dialog's tools button", "web debugging on", ShadowToast.getTextOfLatestToast());
	}

	@After
	public void stopServer() {
		WupServerManager.setServerConfig("");
		if (server != null) {
			server.stop();
		}
	}
}
