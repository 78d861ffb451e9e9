/*
 * Tests asking again for a download that has already finished. finishedDownload() starts a local
 * HTTP server that counts requests, downloads again.bin through the shared download helpers, and
 * waits for the task to reach status 3. One test asks again from the web view's download listener
 * and presses the dialog that appears; the fetch count, the task and the task list must stay as
 * they were. The other test deletes the file, opens the download list from the menu and presses
 * the row's button and the dialog's button, then expects a second fetch and the file back on disk.
 * The server is stopped after each test.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.browser.download.dialog.DownloadSafeDialog;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.uifw2.base.ui.widget.ProgressButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A finished download asked for again: from the page, the pre-download dialog is the one for a
 * known file (the md5 check finds it) and the file that is there is not fetched twice; from its
 * list row after the file was deleted, the row offers to download it again and fetches it anew.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAgainJobsTest {
	/**
	 * Counts the requests the HTTP server answers; it is final so the anonymous handler can use
	 * it, and atomic because the server's threads update it while the test reads it.
	 */
	final AtomicInteger fetches = new AtomicInteger();
	HttpServer http;

	/**
	 * Serves 1000 zero bytes for any path, starts the download, waits for the task to reach status
	 * 3, and requires exactly one fetch so far.
	 */
	String finishedDownload() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				fetches.incrementAndGet();
				// The declared length matches the 1000 bytes written just below.
				ex.sendResponseHeaders(200, 1000);
				OutputStream out = ex.getResponseBody();
				out.write(new byte[1000]);
				out.close();
			}
		});
		http.start();
		// Binding to port 0 picked a free port, so the URL is built from the port the server
		// actually got.
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/again.bin";
		DownloadListJobsTest.startDownload(url, "application/octet-stream");
		DownloadListJobsTest.waitForStatus(url, 3);
		assertEquals(1, fetches.get());
		return url;
	}

	@After
	public void tearDown() {
		if (http != null) http.stop(0);
	}

	@Test
	public void aDownloadedFileAskedForAgainIsKnownAndNotFetchedTwice() throws Exception {
		String url = finishedDownload();
		android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		// The web view's download listener is called directly, as a page starting the same
		// download would, with the same length of 1000.
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", 1000);
		DownloadJobsTest.dialog();
		assertTrue("the dialog knows the finished file", ShadowDialog.getLatestDialog() instanceof DownloadSafeDialog);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadJobsTest.idle(10);
		// Still one fetch, the task still at status 3, and still one task: the second request
		// reused the finished task.
		assertEquals("the file that is there is not fetched again", 1, fetches.get());
		assertEquals(3, DownloadProvider.getTaskByUrl(url).getStatus());
		assertEquals(1, DownloadProvider.getAllTasks().size());
	}

	@Test
	public void theRowOfADeletedFileOffersToDownloadItAgain() throws Exception {
		String url = finishedDownload();
		File file = new File(DownloadProvider.getTaskByUrl(url).getFileFolderPath(), "again.bin");
		assertTrue(file.delete());
		// External storage is reported as mounted before the list opens.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.view.View list = BookmarkJobsTest.openFromMenu(105).getWindow().getDecorView();
		DownloadJobsTest.idle(5);
		// The only task here is this one, so the first progress button found belongs to its row.
		DownloadJobsTest.find(list, ProgressButton.class).performClick();
		DownloadJobsTest.idle(5);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick(); // download again
		// Waits for the second request to arrive, then for the task to reach status 3 again.
		for (int i = 0; i < 300 && fetches.get() < 2; i++) DownloadJobsTest.idle(1);
		DownloadListJobsTest.waitForStatus(url, 3);
		assertEquals("fetched anew", 2, fetches.get());
		assertTrue(file.exists());
	}
}
