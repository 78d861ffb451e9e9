/*
 * Checks the app-market hand-off end to end. The test copies the default data of WupStandInServer
 * into a temporary directory and appends an ADR_GRAY_CTRL line naming MARKET, so the shared
 * defaults stay unchanged. It registers MARKET in the shadow package manager as an activity that
 * takes the dispatch action over http. It then waits for the preference to arrive and the page's
 * WebView to appear, starts a download through the WebView's listener, and confirms the dialog.
 * Finally it reads the next started activity and the download table. The finally block clears the
 * server config and stops the server.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The app-market hand-off: when the server's preferences (its gray-control config) name as
 * DSIPATCHTO an installed market that takes the browser's dispatch action, a page's .apk download
 * is handed to that market once the dialog is confirmed, and the browser does not fetch it itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMarketJobTest {
	static final String MARKET = "com.example.market";

	@Test
	public void anApkIsHandedToTheMarketTheServerNames() throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		// Only plain files are copied and subfolders are skipped. listFiles returns null for a
		// missing folder, so DEFAULT_DATA_DIR must exist or the loop throws.
		for (File f : new File(WupStandInServer.DEFAULT_DATA_DIR).listFiles())
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		// With APPEND given alone, Files.write does not create the file, so the copied data must
		// already hold preferences.properties. The line lands after the copied preferences.
		Files.write(new File(data, "preferences.properties").toPath(), ("ADR_GRAY_CTRL=DSIPATCHTO=0_f," + MARKET + "\n").getBytes(), StandardOpenOption.APPEND);
		WupStandInServer server = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName market = new ComponentName(MARKET, MARKET + ".Dispatch");
		pm.addActivityIfNotPresent(market);
		// The filter must match the intent the app starts: the dispatch action, the DEFAULT
		// category that implicit starts require, and the http scheme of url.
		IntentFilter filter = new IntentFilter("com.tencent.QQBrowser.action.download.Dispatch");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		pm.addIntentFilterForActivity(market, filter);
		try {
			String url = "http://127.0.0.1:9/game.apk";
			DownloadJobsTest.wifi();
			Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
			android.webkit.WebView web = null;
			// Stops after at most 300 rounds, once the server's DSIPATCHTO value has been stored
			// and a WebView is found. If neither happens in time, web stays null and the next
			// shadowOf call fails.
			for (int i = 0; i < 300 && (!MARKET.equals(AppSettings.getInstance().getPreferenceDownValue("DSIPATCHTO")) || web == null); i++) {
				DownloadJobsTest.idle(1);
				web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
			}
			DownloadJobsTest.asked = ShadowDialog.getLatestDialog(); // the start's update offer is not the download's dialog
			// Calls the WebView's download listener directly, with the .apk MIME type and a length
			// of 1000.
			Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/vnd.android.package-archive", 1000);
			DownloadJobsTest.dialog();
			// Clears the starts queued so far, so that getNextStartedActivity returns the one
			// caused by the click on view 100.
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
			DownloadJobsTest.idle(5);
			Intent handed = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.tencent.QQBrowser.action.download.Dispatch", handed.getAction());
			assertEquals(MARKET, handed.getPackage());
			assertEquals(url, handed.getDataString());
			// A null task means no download row was created for url.
			assertNull("the browser does not download it itself", DownloadProvider.getTaskByUrl(url));
		} finally {
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}
}
