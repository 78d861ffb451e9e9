/*
 * Drives a password sign-in through the real screens under Robolectric. A local server is started
 * and handed to the account setup, and the user center is opened from the browser menu. Its
 * account header opens the login window, where a view click brings up the account and password
 * form. The form's layout is checked, its inputs are filled and its button pressed, then the test
 * waits for the window to finish and reads the signed-in user. tearDown resets the quick-login
 * proxy's test result and stops the server after each test.
 */
package com.tencent.mtt.browser.account;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static com.tencent.mtt.browser.account.AccountJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.ui.base.MttClearEditText;
import com.tencent.mtt.browser.account.index.WTQuickLoginProxy;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.usercenter.AccountHeaderView;
import com.tencent.mtt.browser.usercenter.UserCenterView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The typed login from the start: the login window's link (1002) opens the account and password
 * form, whose login button signs in through the sign-in stand-in and closes the window.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginJobTest {
	/**
	 * Null until the test starts it, which is why tearDown checks before stopping it.
	 */
	private WupStandInServer server;

	@After
	public void tearDown() {
		// Sets the quick-login proxy back to answering with ERR_NO_SERVICE, so a result set for
		// this test does not reach the next one.
		WTQuickLoginProxy.setResultForTest(null, WTQuickLoginProxy.ERR_NO_SERVICE);
		if (server != null) server.stop();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void typedAccountAndPasswordSignIn() throws Exception {
		// Port 0 asks the system for any free port.
		server = new WupStandInServer().start(0);
		AccountJobsTest.start(server, false);
		Activity center = BookmarkJobsTest.openFromMenu(13);
		find(find(center.getWindow().getDecorView(), UserCenterView.class), AccountHeaderView.class).performClick();
		// The click only posts its work; idling the main looper runs it, so the login activity has
		// been asked for before next() builds it.
		ShadowLooper.idleMainLooper();
		Activity login = next();
		login.getWindow().getDecorView().findViewById(1002).performClick();
		ShadowLooper.idleMainLooper();
		AccountLoginView form = find(login.getWindow().getDecorView(), AccountLoginView.class);
		assertNotNull("the link opens the password form", form);
		View link = form.findViewById(10000001);
		Rect shown = new Rect();
		// getGlobalVisibleRect is false when nothing of the view is on screen, and the height
		// comparison also catches a link cut off at the bottom of the 360x640dp screen set by the
		// qualifiers.
		assertTrue("the forgot-password link shows whole", link.getGlobalVisibleRect(shown) && shown.height() == link.getHeight());
		// The half-pixel delta allows for comparing the float text size against the integer pixel
		// size of the dimension.
		assertEquals("the account is typed at the size the form gives, in pixels", login.getResources().getDimensionPixelSize(
				com.tencent.mttkankan.R.dimen.common_fontsize_t3), ((MttClearEditText) form.accountInput).getEditText().getTextSize(), 0.5f);

		// Prepared before the inputs are filled, because the sign-in begins as soon as the button
		// below is pressed.
		AccountJobsTest.qqAnswersLogin();
		((MttClearEditText) form.accountInput).setText("10001");
		((MttClearEditText) form.passwordInput).setText("secret");
		form.findViewById(1000001).performClick();
		// The sign-in finishes asynchronously, so this waits for the window to close before the
		// checks read the result.
		AccountJobsTest.waitClosed(login);
		assertTrue("the login window closes once signed in", login.isFinishing());
		assertEquals("10001", AccountManager.getInstance().getCurrentUserInfo().qq);
	}
}
