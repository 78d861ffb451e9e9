/*
 * Starts MainActivity against a WupStandInServer and follows the deferred boot traffic step by
 * step. Each step polls until a setting is written, a request is recorded or a dialog appears,
 * then checks what the server received or what was stored. The saved account and the registered
 * StatFs figures are inputs the boot reads. setUp points WupServerManager at the server and
 * tearDown clears it, so later tests do not call a stopped server.
 */
package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MTT.LoginReq;
import MTT.ReportInformation;
import MTT.RouteIPListReq;
import MTT.STStat;

import android.content.Intent;

import com.tencent.mtt.BrowserService;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/**
 * The deferred boot work from the start: with the server address set to the WUP stand-in, the
 * launcher start logs in (the token is stored), takes the server's preferences into the settings,
 * fetches the IP list, checks for an upgrade with the app's own build (the notice of the newer one
 * shows; "later" closes it), reports the signed-in account to the id center once the config has
 * come, and uploads the boot's statistics; the splash command the push service receives fetches
 * the splash config.
 */
@RunWith(RobolectricTestRunner.class)
public class BootWupJobsTest {
	/**
	 * A fresh server for each test, created in setUp and stopped in tearDown.
	 */
	private WupStandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
	}

	@After
	public void tearDown() {
		WupServerManager.setServerConfig("");
		server.stop();
	}

	/**
	 * Polls up to 300 times, 100 ms apart, for about 30 seconds in all. It runs the main looper
	 * before each check so posted callbacks are delivered. It returns at the first true and throws
	 * an AssertionError naming the step after the last try.
	 */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not done: " + what);
	}

	/**
	 * BigInteger drops leading zero bytes, so %032x pads the hex digest back to 32 digits. A
	 * digest starting with a zero byte still yields 32 characters.
	 */
	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void deferredBootWorkReachesTheServerAndIsStored() throws Exception {
		AccountInfo account = new AccountInfo();
		account.qq = "10001";
		account.A2 = "a2-token";
		// The account is saved before the start, so that the id-center report later has a QQ
		// number and an A2 token to carry.
		AccountManager.getInstance().saveAccount(account);

		// Registers block counts for the app's root directory with the StatFs shadow, so any code
		// querying space there gets nonzero figures.
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		Robolectric.buildActivity(MainActivity.class).setup();
		final AppSettings settings = AppSettings.getInstance();
		waitFor("login", () -> settings.getString("key_login_token", "").length() > 0);
		LoginReq login = (LoginReq) server.received("login/login").get(0);
		assertArrayEquals(WupConfig.getInstance().getGuidBytes(), login.guid);
		// The expected token is recomputed from the GUID and from the login type the server
		// actually received, so the check holds whatever type the boot sent.
		assertEquals(md5("standin-login-secret:" + WupConfig.getInstance().getGuid() + ":" + login.loginType),
				settings.getString("key_login_token", ""));

		// The stored update time matching the server's value shows that the preferences response
		// was applied. The pushed delay time is then read from the same preferences.
		waitFor("preferences", () -> settings.getInt("key_preference_update_time", -1) == 20161201);
		assertEquals(30, settings.getPreferences().getInt("key_tbs_push_restart_delaytime", -1));

		waitFor("ip list", () -> settings.getBoolean2("key_iplist_received", false));
		assertTrue(((RouteIPListReq) server.received("proxyip/getIPListByRouter").get(0)).typeList.contains(1));

		waitFor("upgrade check", () -> !server.received("upgrade/upgrade").isEmpty());
		assertEquals(2425L, server.received("upgrade/upgrade").get(0));
		// The notice appears only after the upgrade reply is handled, so the test polls until the
		// latest dialog is an AlertDialog.
		waitFor("upgrade notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(GeneralPrefs.getInstance().isNewVersion());
		// View 101 is the notice's dismiss button; the click is handled synchronously, so the
		// assertion needs no looper run.
		notice.findViewById(101).performClick();
		assertFalse("later closes the notice", notice.isShowing());

		waitFor("id center report", () -> !server.received("idcenter4client/report").isEmpty());
		ReportInformation report = (ReportInformation) server.received("idcenter4client/report").get(0);
		assertEquals("10001", report.idInfo.id);
		// The token at index 4 of the report is the saved A2.
		assertEquals("a2-token", report.tokens.get(4).token);
		// The report date is written after the report is sent, so it gets its own wait.
		waitFor("report date", () -> settings.getString3("key_last_report_login_info_date", "").length() > 0);

		waitFor("stats", () -> !server.received("stat/stat").isEmpty());
		STStat stat = (STStat) server.received("stat/stat").get(0);
		assertFalse("the boot's events are in the upload", stat.behaviors.isEmpty());

		// Creating the service with the splash action and calling startCommand drives
		// onStartCommand. The test waits for the response file and then expects exactly one
		// getSplash request.
		Robolectric.buildService(BrowserService.class, new Intent("com.tencent.mtt.ACTION_GET_SPLASH"))
				.create().startCommand(0, 1);
		waitFor("splash config", () -> SplashManager.getRspFile().isFile());
		assertEquals(1, server.received("splash/getSplash").size());
	}
}
