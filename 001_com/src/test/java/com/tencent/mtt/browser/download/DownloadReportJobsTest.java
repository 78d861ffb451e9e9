/*
 * Checks what a download reports to the outside. The first test points WupServerManager at a
 * WupStandInServer, waits for the page's own statistics upload, and then downloads a file served
 * by DownloadJobsTest. It polls the server's received stat/stat requests until one carries an
 * MTT_UPLOAD_DOWNLOAD record for that URL. The second test uses a local HttpServer that answers
 * every path with 404. It expects the task's status to be 5 and a notification that names the file
 * with the not-found text. Both tests stop their servers in finally blocks.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MTT.STCommonAppInfo;
import MTT.STStat;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

/**
 * What a download reports: a finished one sends its record (MTT_UPLOAD_DOWNLOAD with the file's
 * address) at once with the statistics upload; a failed one is named in a failure notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReportJobsTest {

	/**
	 * Scans every request received on stat/stat, casting each one to STStat. It returns true as
	 * soon as any common app info with business MTT_UPLOAD_DOWNLOAD has B1 equal to url. Records
	 * with no values map are skipped.
	 */
	static boolean sent(WupStandInServer server, String url) {
		for (Object o : server.received("stat/stat"))
			for (STCommonAppInfo info : ((STStat) o).commonAppInfos)
				if ("MTT_UPLOAD_DOWNLOAD".equals(info.business) && info.values != null && url.equals(info.values.get("B1"))) return true;
		return false;
	}

	@Test
	public void aFinishedDownloadIsReportedWithTheStatisticsUpload() throws Exception {
		WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		// Used only as a file server: serve() gives the base URL and tearDown() stops it.
		DownloadJobsTest files = new DownloadJobsTest();
		try {
			String url = files.serve() + "/stat.bin";
			DownloadJobsTest.wifi();
			Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
			// the page's own upload 5 s after it opens goes first: an upload asked for while another is on its way is dropped
			for (int i = 0; i < 300 && server.received("stat/stat").isEmpty(); i++) DownloadJobsTest.idle(1);
			// Waits past the first upload so that it has finished before the download's report is
			// asked for.
			DownloadJobsTest.idle(10);
			android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
			DownloadJobsTest.asked = ShadowDialog.getLatestDialog(); // the start's update offer is not the download's dialog
			// A length of 0 is passed, so nothing about the size is given to the download.
			Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", 0);
			DownloadJobsTest.dialog();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
			DownloadListJobsTest.waitForStatus(url, 3);
			// Polls up to 300 rounds, because the record is sent after the status reaches 3, not
			// at the same moment.
			for (int i = 0; i < 300 && !sent(server, url); i++) DownloadJobsTest.idle(1);
			assertTrue("the finished download's record reaches the statistics server", sent(server, url));
		} finally {
			files.tearDown();
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}

	@Test
	public void aFailedDownloadIsNamedInAFailureNotification() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A length of -1 sends the 404 with no body.
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/gone.bin";
			DownloadJobsTest.wifi();
			Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
			ShadowLooper.idleMainLooper();
			android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
			Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", 100);
			DownloadJobsTest.dialog();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
			// Waits until the row exists and some notification title is gone.bin, at most 300
			// rounds.
			for (int i = 0; i < 300 && (DownloadProvider.getTaskByUrl(url) == null || !DownloadNotifyJobTest.texts().contains("gone.bin|")); i++)
				DownloadJobsTest.idle(1);
			assertEquals(5, DownloadProvider.getTaskByUrl(url).getStatus());
			// Compares the English failure text as Robolectric's default resources give it.
			assertTrue(DownloadNotifyJobTest.texts(), DownloadNotifyJobTest.texts().contains("gone.bin|File not found on the server"));
		} finally {
			http.stop(0);
		}
	}
}
