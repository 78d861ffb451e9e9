/*
 * Runs the account flows against a WupStandInServer started with argument 0, whose address is
 * handed to WupServerManager before MainActivity is launched. start can store account 10001 first;
 * next turns the latest started intent into a live MttFunctionActivity so the window it opens can
 * be inspected; texts flattens the visible TextView labels into one string for content checks.
 * Replies that arrive asynchronously are awaited by loops that sleep and idle the main looper.
 * tearDown resets the quick-login result and stops the server.
 */
package com.tencent.mtt.browser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.account.index.WTQuickLoginProxy;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.usercenter.AccountHeaderView;
import com.tencent.mtt.browser.usercenter.MenuItemView;
import com.tencent.mtt.browser.usercenter.UserCenterView;
import com.tencent.mtt.browser.usercenter.UserCenterWebPage;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account jobs from the start: the menu's account head opens the user center (window 134),
 * its account row the login (window 106), whose messenger row signs in through the sign-in
 * stand-in; the account is stored and the user center shows it with the credits the server sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * Set by each test and stopped in tearDown; it stays null if a test fails before starting it.
	 */
	private WupStandInServer server;

	/**
	 * Pre-order search that returns the first match as soon as it is found, or null.
	 */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { T f = find(g.getChildAt(i), type); if (f != null) return f; }
		}
		return null;
	}

	public static Activity next() {
		// Each call consumes one started-activity record and builds that intent into a set-up
		// MttFunctionActivity.
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MttFunctionActivity.class, i).setup().get();
	}

	public static String texts(View v) {
		// A TextView adds its text plus "|" only when it is itself VISIBLE; an ancestor's
		// visibility is not checked. Two visible labels "A" and "B" give "A|B|".
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Points the program at the stand-in server and starts it, with account 10001 stored before or as a guest. */
	public static void start(WupStandInServer server, boolean signedIn) {
		// This must come before the activity is built, so that requests made during the start go
		// to the server.
		WupServerManager.setServerConfig(server.getAddress());
		if (signedIn) {
			AccountInfo account = new AccountInfo();
			account.qq = "10001";
			account.A2 = "a2";
			// Saved before the start so that the start finds a signed-in user.
			AccountManager.getInstance().saveAccount(account);
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the login window to close, as it does once signed in. */
	public static void waitClosed(Activity login) throws InterruptedException {
		for (int i = 0; i < 300 && !login.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The QQ app is installed, and its quick login answers with the reader's account. */
	public static void qqAnswersLogin() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionName = "4.10.0";
		// Version 4.10.0 meets the quick-login version rule, and the login result is preset with
		// code 0.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		AccountInfo account = new AccountInfo();
		account.qq = "10001";
		account.nickName = "Reader";
		account.A2 = "a2";
		WTQuickLoginProxy.setResultForTest(account, 0);
	}

	@After
	public void tearDown() {
		// Resets the result to ERR_NO_SERVICE so that later tests do not inherit the account.
		WTQuickLoginProxy.setResultForTest(null, WTQuickLoginProxy.ERR_NO_SERVICE);
		if (server != null) server.stop();
	}

	@Test
	public void menuHeadOpensUserCenterWhoseLoginSignsInAndShowsAccount() throws Exception {
		server = new WupStandInServer().start(0);
		start(server, false);
		Activity center = BookmarkJobsTest.openFromMenu(13);
		UserCenterView view = find(center.getWindow().getDecorView(), UserCenterView.class);
		assertNotNull(view);

		AccountHeaderView header = find(view, AccountHeaderView.class);
		TextView button = (TextView) header.getChildAt(header.getChildCount() - 1);
		// The label must fit on one line, and that line's height must not exceed the button's
		// height.
		assertTrue("the login button's label fits it: " + button.getText(), button.getLineCount() == 1 && button.getLineHeight() <= button.getHeight());
		Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(drawn));
		// Contrast ratio of relative luminances, each plus 0.05, taken larger over smaller; pixel
		// (1, 1) stands for the background. Black text on white gives 1.05 / 0.05 = 21, and the
		// test requires at least 4.5.
		float text = Color.luminance(button.getCurrentTextColor()) + 0.05f, back = Color.luminance(drawn.getPixel(1, 1)) + 0.05f;
		assertTrue("the login button's label reads on its background", Math.max(text, back) / Math.min(text, back) >= 4.5f);
		qqAnswersLogin();
		header.performClick();
		ShadowLooper.idleMainLooper();
		Activity login = next();
		assertTrue("the login window's title bar names it", texts(login.getWindow().getDecorView()).startsWith(login.getString(com.tencent.mttkankan.R.string.menu_account) + "|"));
		// View 1000 in the login window starts the quick login preset above.
		login.getWindow().getDecorView().findViewById(1000).performClick();
		waitClosed(login);
		assertTrue("the login window closes once signed in", login.isFinishing());
		AccountInfo stored = AccountManager.getInstance().getCurrentUserInfo();
		assertTrue(stored.isLogined());
		assertEquals("10001", stored.qq);
		// The server must have received exactly one getQBId request, carrying 10001.
		assertEquals("[10001]", server.received("idcenter4client/getQBId").toString());
		String shown = texts(view);
		for (int i = 0; i < 300 && !shown.contains("120"); i++) { // the credits come in their own answer
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			shown = texts(view);
		}
		assertTrue(shown, shown.contains("Reader|"));
		assertTrue("credits from the server: " + shown, shown.contains("120"));
	}

	@Test
	public void signedInUserCenterOpensTheServersCreditsPage() throws Exception {
		server = new WupStandInServer().start(0);
		start(server, true);
		Activity center = BookmarkJobsTest.openFromMenu(13);
		UserCenterView view = find(center.getWindow().getDecorView(), UserCenterView.class);
		// Waits until the credits 120 are shown, so the account data has loaded before the first
		// MenuItemView is clicked.
		for (int i = 0; i < 300 && !texts(view).contains("120"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		find(view, MenuItemView.class).performClick();
		ShadowLooper.idleMainLooper();
		UserCenterWebPage page = find(center.getWindow().getDecorView(), UserCenterWebPage.class);
		assertNotNull("the credits page opens in the user center", page);
		// The URL last loaded into the credits page's WebView must end with
		// usercenter/credits.html.
		String loaded = Shadows.shadowOf(find(page, WebView.class)).getLastLoadedUrl();
		assertTrue(loaded, loaded.endsWith("usercenter/credits.html"));
	}
}
