/*
 * Checks the dangerous-site warning from boot to a second visit. A local server is set as the
 * server address before boot, and the test waits until the boot has asked it for the domain list.
 * A listed page is then started by calling the web view client directly, the high-danger dialog is
 * expected, and its button is pressed. A second start of the same page must not raise a new
 * dialog.
 */
package com.tencent.mtt.browser.danger;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static com.tencent.mtt.browser.bookmark.BookmarkJobsTest.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The dangerous-site warning from the start: the boot fetches the server's domain lists, and a
 * page of a listed dangerous site is held behind the high-danger dialog, whose load button trusts
 * the site from then on.
 */
@RunWith(RobolectricTestRunner.class)
public class DangerSiteJobTest {
	static final String PAGE = "http://danger.example/bad.html";
	private WupStandInServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	@Test
	public void listedDangerousSiteIsWarnedAboutUntilTrusted() throws Exception {
		server = new WupStandInServer().start(0);
		// Set before MainActivity boots, so the boot's domain-list request goes to the local
		// server.
		WupServerManager.setServerConfig(server.getAddress());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 300 rounds for the request, then five more rounds so the answer is handled
		// before the page is opened.
		for (int i = 0; i < 300 && server.received("config/getDomainList").isEmpty(); i++) idle(1);
		idle(5);
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
		ShadowLooper.idleMainLooper();
		WebView web = find(TabWindowManager.getInstance().getRootLayout(), WebView.class);
		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// The client is called by hand because Robolectric's web view loads nothing; this call is
		// where the site gets checked.
		client.onPageStarted(web, PAGE, null);
		idle(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the listed site is warned about", dialog instanceof HighDangerDialog && dialog.isShowing());

		dialog.findViewById(2).performClick(); // load it all the same
		idle(2);
		assertFalse(dialog.isShowing());
		client.onPageStarted(web, PAGE, null);
		idle(2);
		// The same dialog still being the latest one shows that the second start created no new
		// one.
		assertSame("a trusted site loads without a new warning", dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}
}
