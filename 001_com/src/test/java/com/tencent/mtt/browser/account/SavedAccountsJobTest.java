package com.tencent.mtt.browser.account;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.account.index.WTQuickLoginProxy;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.usercenter.AccountHeaderView;
import com.tencent.mtt.browser.usercenter.UserCenterView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Saved accounts from the start: after a sign-in, the login window's password form lists the
 * signed-in account; picking it signs in as it, deleting it drops it from the saved list.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsJobTest {
	private WupStandInServer server;

	@After
	public void tearDown() {
		WTQuickLoginProxy.setResultForTest(null, WTQuickLoginProxy.ERR_NO_SERVICE);
		if (server != null) server.stop();
	}

	private ActivityController<MttFunctionActivity> window;

	private Activity next() {
		window = Robolectric.buildActivity(MttFunctionActivity.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		return window.get();
	}

	private void waitClosed(Activity a) throws InterruptedException {
		for (int i = 0; i < 300 && !a.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("the login window closes once signed in", a.isFinishing());
		window.pause().stop().destroy();
	}

	private static View savedAccounts(Activity login) {
		login.getWindow().getDecorView().findViewById(1002).performClick();
		ShadowLooper.idleMainLooper();
		login.getWindow().getDecorView().findViewById(10007).performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void savedAccountIsListedPickedAndDeleted() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		UserCenterView center = find(BookmarkJobsTest.openFromMenu(13).getWindow().getDecorView(), UserCenterView.class);
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionName = "4.10.0";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		AccountInfo account = new AccountInfo();
		account.qq = "10001";
		account.nickName = "Reader";
		account.A2 = "a2";
		WTQuickLoginProxy.setResultForTest(account, 0);
		find(center, AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		Activity login = next();
		login.getWindow().getDecorView().findViewById(1000).performClick();
		waitClosed(login);

		AccountManager.getInstance().logout();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Thread.sleep(600); // the user center takes no second click within 500 ms
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		find(center, AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		login = next();
		View list = savedAccounts(login);
		list.findViewById(AccountPopupList.ID_ROW).performClick();
		login.getWindow().getDecorView().findViewById(1000001).performClick();
		waitClosed(login);
		assertEquals("10001", AccountManager.getInstance().getCurrentUserInfo().qq);

		AccountManager.getInstance().logout();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Thread.sleep(600); // the user center takes no second click within 500 ms
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		find(center, AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		login = next();
		list = savedAccounts(login);
		list.findViewById(AccountPopupList.ID_DELETE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, login.getWindow().getDecorView().findViewById(10007).getVisibility());
	}
}
