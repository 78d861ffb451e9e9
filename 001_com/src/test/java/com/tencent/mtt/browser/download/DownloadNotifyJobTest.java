/*
 * Checks the download notifications: a progress one while the file arrives, then a finished one
 * whose content intent leads to the download list. serveSlowly answers every path with sixteen
 * 4096-byte slices of DownloadJobsTest.BODY, flushing each one and pausing 150 ms between them, so
 * the task runs for about 2.4 s. During that time the test polls the shadow notification manager
 * and adds each poll's output to one string. A progress notification that is later replaced is
 * therefore still seen. Once the task's status reaches 3, the test follows the notification's
 * saved intent through MainActivity into MttFunctionActivity and looks for the file name in the
 * list.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mttkankan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A download started from a page shows its progress notification, then its finished one, whose
 * tap opens the download list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifyJobTest {
	/**
	 * Set only by serveSlowly, so tearDown checks for null.
	 */
	private HttpServer http;

	/** Serves the file slowly, so that the download stays running for a while. */
	String serveSlowly() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
				// Declares BODY.length, while the loop writes 16 × 4096 = 65536 bytes. The two
				// must agree for the response to end cleanly.
				ex.sendResponseHeaders(200, DownloadJobsTest.BODY.length);
				OutputStream out = ex.getResponseBody();
				for (int i = 0; i < 16; i++) {
					out.write(DownloadJobsTest.BODY, i * 4096, 4096);
					out.flush();
					// Interruptions are ignored, so every slice still waits its full 150 ms.
					try { Thread.sleep(150); } catch (InterruptedException e) { }
				}
				out.close();
			}
		});
		http.start();
		// The server was bound to port 0, so the URL uses the port the system actually gave it.
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void tearDown() {
		if (http != null) http.stop(0);
	}

	/**
	 * Returns one "title|text" line for each notification posted now. A missing title or text
	 * appends as the word "null".
	 */
	static String texts() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		StringBuilder all = new StringBuilder();
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications())
			all.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		return all.toString();
	}

	@Test
	public void pageDownloadShowsProgressThenFinishedNotification() throws Exception {
		String base = serveSlowly();
		DownloadJobsTest.wifi();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the work that setup posted before the page intent arrives.
		ShadowLooper.idleMainLooper();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/page.html")));
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(base + "/file.bin", "ua", null, "application/octet-stream", DownloadJobsTest.BODY.length);
		DownloadJobsTest.dialog();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		String seen = "";
		DownloadTask2 task = null;
		// At most 300 rounds. The task is null until the download row exists, so the loop keeps
		// going until a row exists and its status is 3.
		for (int i = 0; i < 300 && (task == null || task.getStatus() != 3); i++) {
			DownloadJobsTest.idle(1);
			// Accumulates every poll's texts, because the ongoing notification may be gone by the
			// end.
			seen += texts();
			task = DownloadProvider.getTaskByUrl(base + "/file.bin");
		}
		assertEquals(3, task.getStatus());
		// Gives the finished notification time to replace the progress one before the final check.
		DownloadJobsTest.idle(5);
		String ongoing = RuntimeEnvironment.getApplication().getString(R.string.download_ongoing);
		assertTrue(seen, seen.contains("file.bin|" + ongoing));
		// The current notifications still hold a file.bin entry, but none of them carries the
		// ongoing text.
		assertTrue(texts(), texts().contains("file.bin|") && !texts().contains(ongoing));

		// a tap on the finished notification opens the download list, which shows the file
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = null;
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications())
			if ("file.bin".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.tencent.mttkankan.action.SHOWDOWNLOAD", tap.getAction());
		// Clears earlier starts, so that the next started activity is the one that MainActivity
		// launches for the tap.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		c.newIntent(tap);
		DownloadJobsTest.idle(5);
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		android.app.Activity list = Robolectric.buildActivity(com.tencent.mtt.base.functionwindow.MttFunctionActivity.class, next).setup().get();
		DownloadJobsTest.idle(5);
		assertTrue(DownloadJobsTest.findText(list.getWindow().getDecorView(), "file.bin") != null);
	}
}
