/*
 * Drives the packet-capture install end to end: it starts a WupStandInServer, points
 * WupServerManager at it and boots MainActivity. It then polls until the plug-in binder and market
 * interface are ready, reaches the about page through the menu, taps the logo and confirms the
 * dialog. Finally it polls for the install intent and checks it against the market's provider row.
 * The server field is shared with stopServer, which runs after the test.
 */
package com.tencent.mtt.external.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.external.market.inhost.QQMarketContentProvider;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

/**
 * The packet-capture plug-in from the start: five taps on the about page's logo and its dialog's
 * capture button download the plug-in that the server's list (the stand-in) offers, and the
 * market part records it in its softwares table and hands the package to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCaptureInstallJobTest {
	private WupStandInServer server;

	/**
	 * Calls done before each wait and returns once it answers true; every false answer costs one
	 * idle(1) of 100 ms sleep, and the 151st false answer fails, hence the 15 s in the message.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue("not done in 15 s", i < 150);
			SettingJobsTest.idle(1);
		}
	}

	/** Opens the about page through the menu's settings item and the settings page's last row. */
	static Activity aboutPageFromMenu() {
		// Each click only posts work, so the main looper runs after every step before the next
		// view is searched: toolbar view 104 brings up the menu, whose own view 104 asks for the
		// settings window.
		View root = TabWindowManager.getInstance().getRootLayout();
		SettingJobsTest.find(root, BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		SettingJobsTest.find(root, BrowserMenuView.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		// next() builds the settings window from the started intent; its row 51 asks for the about
		// page, which the second next() builds.
		SettingJobsTest.next().findViewById(51).performClick();
		ShadowLooper.idleMainLooper();
		return SettingJobsTest.next();
	}

	@Test
	public void fiveLogoTapsInstallTheListedCapturePluginThroughTheMarket() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		Robolectric.buildActivity(MainActivity.class).setup();
		// the boot asks for the plug-in list and loads the market part
		waitFor(() -> PluginBinderProvider.isReady() && QQMarketManager.getInstance().getMarketInterface() != null);
		SettingMainView about = SettingJobsTest.find(aboutPageFromMenu().getWindow().getDecorView(), SettingMainView.class);
		View logo = SettingJobsTest.find(about, QBImageView.class);
		for (int i = 0; i < 5; i++) {
			logo.performClick();
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(101).performClick();
		// A one-element array lets the lambda store the polled intent, as a lambda can only assign
		// through an effectively final reference.
		Intent[] install = new Intent[1];
		// getNextStartedActivity gives null until something is started, so this keeps polling
		// while the download runs.
		waitFor(() -> (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().toString(), install[0].getData().toString().endsWith("com.tencent.mttpacketcapture.apk"));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(QQMarketContentProvider.queryUri,
				new String[] { "url" }, "pkgname = ?", new String[] { "com.tencent.mttpacketcapture" }, null);
		assertTrue("the market records the plug-in", c.moveToFirst());
		assertEquals(server.fileUrl("plugins/packetcapture.apk"), c.getString(0));
		c.close();
	}

	@After
	public void stopServer() {
		// Clearing the config keeps later tests from sending requests to the server stopped on the
		// next line.
		WupServerManager.setServerConfig("");
		server.stop();
	}
}
