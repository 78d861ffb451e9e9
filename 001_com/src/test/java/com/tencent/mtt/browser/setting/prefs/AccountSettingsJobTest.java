package com.tencent.mtt.browser.setting.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The per-account settings: signing in swaps the guest's settings for the account's own. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobTest {
	private WupStandInServer server;

	@Test
	public void signingInSwitchesToTheAccountsOwnSettings() throws Exception {
		server = new WupStandInServer().start(0);
		AccountJobsTest.start(server, false);
		// Set after the start, so the guest's settings hold the value that the sign-in has to
		// replace.
		SettingManager.getInstance().setFastPage(true);
		assertTrue("the guest pages with the volume keys", SettingManager.getInstance().isFastPage());
		// the messenger app is there and answers the login
		AccountJobsTest.qqAnswersLogin();
		Activity center = BookmarkJobsTest.openFromMenu(13);
		HomeJobsTest.find(center.getWindow().getDecorView(), AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		Activity login = AccountJobsTest.next();
		// Clicking the view with id 1000 in the login screen starts the sign-in. The test takes
		// that screen finishing as its sign of success.
		login.getWindow().getDecorView().findViewById(1000).performClick();
		AccountJobsTest.waitClosed(login);
		assertTrue("signed in", login.isFinishing());
		assertFalse("the account's own settings do not", SettingManager.getInstance().isFastPage());
	}

	@After
	public void tearDown() {
		// The answering login result is reset first, the server address is cleared next, and the
		// server is stopped last.
		WTQuickLoginProxy.setResultForTest(null, WTQuickLoginProxy.ERR_NO_SERVICE);
		WupServerManager.setServerConfig("");
		server.stop();
	}
}
