/*
 * Builds an AccountLoginManager on AppContext.context with isSilent set, and drives startWTLogin
 * with results preset through WtLoginHolder.setResultForTest. The looper is idled after each
 * login, so the result is handled before getLastResult and AccountManager are read. canUseQQLogin
 * is checked against package records installed into Robolectric's package manager, and tearDown
 * presets a cancel again.
 */
package com.tencent.mtt.browser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat-app login: a cancelled login saves nothing and reports the cancel; a login the
 * sign-in service answers saves the account as the current one. The messenger's quick login needs
 * the messenger app from version 4.6.0 (compared as numbers).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginManagerTest {
	private AccountLoginManager login;

	@Before
	public void setUp() {
		login = new AccountLoginManager(AppContext.context);
		login.isSilent = true;
	}

	@After
	public void tearDown() {
		WtLoginHolder.setResultForTest(null, WtLoginHolder.ERR_CANCELLED);
	}

	@Test
	public void cancelledSavesNothingAnsweredIsSaved() {
		// With no account preset, the login must report ERR_CANCELLED and the stored user must
		// stay signed out.
		login.startWTLogin();
		ShadowLooper.idleMainLooper();
		assertEquals(WtLoginHolder.ERR_CANCELLED, login.getLastResult());
		assertFalse(AccountManager.getInstance().getCurrentUserInfo().isLogined());

		AccountInfo wx = new AccountInfo();
		wx.mType = AccountInfo.TYPE_WX;
		wx.openid = "open-1";
		wx.access_token = "token-1";
		// Code 0 with a TYPE_WX account must save it, and getQQorWxId must then return the openid.
		WtLoginHolder.setResultForTest(wx, 0);
		login.startWTLogin();
		ShadowLooper.idleMainLooper();
		assertEquals(0, login.getLastResult());
		assertEquals("open-1", AccountManager.getInstance().getCurrentUserInfo().getQQorWxId());
	}

	@Test
	public void messengerVersionComparedAsNumbers() {
		// With no messenger package installed, quick login is refused.
		assertFalse(login.canUseQQLogin());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionName = "4.10.0";
		Shadows.shadowOf(AppContext.context.getPackageManager()).installPackage(qq);
		assertTrue(login.canUseQQLogin());
		// Installing the same record again replaces the version. 4.10.0 passes and 4.5.9 fails
		// because the parts are compared as numbers: 10 is greater than 6, whereas as text
		// "4.10.0" would sort before "4.6.0".
		qq.versionName = "4.5.9";
		Shadows.shadowOf(AppContext.context.getPackageManager()).installPackage(qq);
		assertFalse(login.canUseQQLogin());
	}
}
