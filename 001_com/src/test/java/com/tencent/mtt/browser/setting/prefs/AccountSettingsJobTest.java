package com.tencent.mtt.browser.setting.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.account.AccountJobsTest;
import com.tencent.mtt.browser.account.index.WTQuickLoginProxy;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.homepage.HomeJobsTest;
import com.tencent.mtt.browser.usercenter.AccountHeaderView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The per-account settings: signing in swaps the guest's settings for the account's own. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobTest {
	private WupStandInServer server;

	@Test
	public void signingInSwitchesToTheAccountsOwnSettings() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		SettingManager.getInstance().setFastPage(true);
		assertTrue("the guest pages with the volume keys", SettingManager.getInstance().isFastPage());
		// the messenger app is there and answers the login
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionName = "4.10.0";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		AccountInfo account = new AccountInfo();
		account.qq = "10001";
		account.A2 = "a2";
		WTQuickLoginProxy.setResultForTest(account, 0);
		Activity center = BookmarkJobsTest.openFromMenu(13);
		HomeJobsTest.find(center.getWindow().getDecorView(), AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		Activity login = AccountJobsTest.next();
		login.getWindow().getDecorView().findViewById(1000).performClick();
		for (int i = 0; i < 300 && !login.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("signed in", login.isFinishing());
		assertFalse("the account's own settings do not", SettingManager.getInstance().isFastPage());
	}

	@After
	public void tearDown() {
		WTQuickLoginProxy.setResultForTest(null, WTQuickLoginProxy.ERR_NO_SERVICE);
		WupServerManager.setServerConfig("");
		server.stop();
	}
}
