package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.webapp.MttJsInterface;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The account JS API from the start: a page of a host the server allows reads the signed-in
 * account through mtt.getAccountInfo; a page of another host gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJsApiJobTest {
	/**
	 * Opens the URL with a VIEW intent and idles the main looper so the current window loads it,
	 * then returns the object registered as mtt on that window's system WebView.
	 */
	static MttJsInterface open(ActivityController<MainActivity> c, String url) {
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		ShadowLooper.idleMainLooper();
		WebView web = TabWindowManager.getInstance().getCurrentWindow().getX5WebView().getRealWebView().getSystemWebView();
		return (MttJsInterface) Shadows.shadowOf(web).getJavascriptInterface("mtt");
	}

	@Test
	public void allowedPageReadsSignedInAccount() throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		// Copies only plain files from the default data directory; subdirectories are skipped.
		for (File f : new File(WupStandInServer.DEFAULT_DATA_DIR).listFiles()) {
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// Appends the line to the copy, so the default data directory stays unchanged for other
		// tests.
		Files.write(new File(data, "domains.properties").toPath(), "type.1=account.example\n".getBytes(), StandardOpenOption.APPEND);
		WupStandInServer server = new WupStandInServer(data).start(0);
		try {
			WupServerManager.setServerConfig(server.getAddress());
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			// Polls every 100 ms for up to 300 rounds, about 30 seconds, until the fetched config
			// lists the host; the loop also ends on timeout, leaving the later asserts to fail.
			for (int i = 0; i < 300 && !WupConfigManager.getInstance().getAllowedHosts().contains("account.example"); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			AccountInfo account = new AccountInfo();
			account.qq = "10001";
			account.nickName = "Reader";
			account.A2 = "a2";
			AccountManager.getInstance().saveAccount(account);

			String info = open(c, "http://www.account.example/a.html").getAccountInfo("");
			assertTrue(info, info != null && info.contains("10001"));
			assertNull("another host gets nothing", open(c, "http://other.example/b.html").getAccountInfo(""));
		} finally {
			server.stop();
		}
	}
}
