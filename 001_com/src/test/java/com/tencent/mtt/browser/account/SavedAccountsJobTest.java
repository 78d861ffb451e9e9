/*
 * Checks the saved-account list of the login form across three logins in one test. The first login
 * uses the login window's own control and so puts the account on the list. Each later round signs
 * out, reopens the login window from the user center header, opens the form's popup list, and
 * either picks the saved row and signs in, or deletes it. next() keeps the controller of each
 * login window it builds, so waitClosed can finish that window's lifecycle before the next one is
 * built.
 */
package com.tencent.mtt.browser.account;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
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

	/**
	 * Controller of the login window most recently built by next(); waitClosed uses it, so next()
	 * must have run before each waitClosed call.
	 */
	private ActivityController<MttFunctionActivity> window;

	private Activity next() {
		// Robolectric records started intents instead of launching them, so the window is built
		// from the intent the click sent; setup() takes it through create, start and resume.
		window = Robolectric.buildActivity(MttFunctionActivity.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		return window.get();
	}

	private void waitClosed(Activity a) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, idling the main looper each time so
		// work posted by the sign-in can finish the window.
		for (int i = 0; i < 300 && !a.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("the login window closes once signed in", a.isFinishing());
		// Takes the finished window through pause, stop and destroy, so it is not left resumed
		// when the next login window is built.
		window.pause().stop().destroy();
	}

	/** Signs out, and opens the login window again from the user center's head. */
	private Activity loginAgain(UserCenterView center) throws InterruptedException {
		AccountManager.getInstance().logout();
		// Drops intents queued earlier, so next() picks up the one the header click is about to
		// send.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Thread.sleep(600); // the user center takes no second click within 500 ms
		// Moves the looper clock on by a second, so main-thread work delayed by up to that long
		// has run before the click.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		find(center, AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		return next();
	}

	/**
	 * Opens the password form, then the view that shows the saved accounts, and returns the
	 * content of the popup Robolectric saw last; callers rely on that popup being the
	 * saved-account list.
	 */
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
		AccountJobsTest.start(server, false);
		UserCenterView center = find(BookmarkJobsTest.openFromMenu(13).getWindow().getDecorView(), UserCenterView.class);
		// Prepared before the first login, whose sign-in is what puts the account on the saved
		// list.
		AccountJobsTest.qqAnswersLogin();
		find(center, AccountHeaderView.class).performClick();
		ShadowLooper.idleMainLooper();
		Activity login = next();
		// This first sign-in uses a different control from the form button pressed in the later
		// rounds.
		login.getWindow().getDecorView().findViewById(1000).performClick();
		waitClosed(login);

		login = loginAgain(center);
		View list = savedAccounts(login);
		// Picks the saved row and then signs in through the form's button; the assert below checks
		// which account is signed in as a result.
		list.findViewById(AccountPopupList.ID_ROW).performClick();
		login.getWindow().getDecorView().findViewById(1000001).performClick();
		waitClosed(login);
		assertEquals("10001", AccountManager.getInstance().getCurrentUserInfo().qq);

		login = loginAgain(center);
		list = savedAccounts(login);
		list.findViewById(AccountPopupList.ID_DELETE).performClick();
		ShadowLooper.idleMainLooper();
		// Once the only saved account is deleted, the view that opened the list is hidden, which
		// is how the test sees that the list is empty.
		assertEquals(View.GONE, login.getWindow().getDecorView().findViewById(10007).getVisibility());
	}
}
