/*
 * Runs pause, resume, restart and network-change flows of the downloads list under Robolectric
 * against a local HTTP server. Its full-file answers stall halfway until a latch opens, and its
 * Range answers send the rest at once. With the latch closed a download sits at exactly half of
 * its 256 KiB body, so a test can pause it, cut the network or switch to mobile data at a known
 * point. Opening the latch then shows whether the held-back half gets stored. Every request's
 * Range header is logged, so a resume can be checked to start at the half mark, and startDownload,
 * waitForHalf, waitForStatus and networkChanged also serve the other download test classes here.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.uifw2.base.ui.widget.ProgressButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The download list's row button, from the start: it pauses a running download and resumes it
 * with a Range request; the list's long press restarts a download; a lost network pauses and
 * Wi-Fi resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListJobsTest {
	/**
	 * 262144 bytes filled with i * 7 mod 256; separate from DownloadJobsTest.BODY, and its half,
	 * 131072, is the mark the helpers wait for.
	 */
	static final byte[] BODY = new byte[256 * 1024];
	/**
	 * Range header of every request in arrival order; handler threads add to it, so every read and
	 * write holds its lock.
	 */
	final List<String> ranges = new ArrayList<String>();
	/**
	 * Opened once by a test or by tearDown; while closed, a full answer stops after its first
	 * half.
	 */
	final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer http;

	/** Serves the first half at once and holds the rest until the gate opens; a Range request gets its part at once. */
	String serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				// String.valueOf turns a missing header into "null", the value the restart test
				// expects twice.
				synchronized (ranges) { ranges.add(String.valueOf(range)); }
				int from = 0;
				if (range != null && range.startsWith("bytes=")) from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
				if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
				ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
				OutputStream out = ex.getResponseBody();
				// A full answer sends and flushes the first half, then waits on the gate for at
				// most 20 seconds before the second half, so the client sees a 200 with half the
				// declared length in.
				try {
					if (from == 0) {
						out.write(BODY, 0, BODY.length / 2);
						out.flush();
						gate.await(20, TimeUnit.SECONDS);
						out.write(BODY, BODY.length / 2, BODY.length / 2);
					} else {
						out.write(BODY, from, BODY.length - from);
					}
					out.close();
				} catch (Exception e) {
					ex.close();
				}
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Opening the gate first lets any handler still blocked in await finish before the server
		// stops.
		gate.countDown();
		if (http != null) http.stop(0);
	}

	@Test
	public void rowButtonPausesAndResumes() throws Exception {
		String base = serve();
		DownloadJobsTest.wifi();
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/page.html")));
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		String url = base + "/big.bin";
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", BODY.length);
		DownloadJobsTest.dialog();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadTask2 task = null;
		// Waits until 131072 bytes, the first half, are in; with the gate closed no more can
		// arrive.
		for (int i = 0; i < 300 && (task == null || task.getDownloadedSize() < BODY.length / 2); i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		assertEquals(BODY.length / 2, task.getDownloadedSize());

		Activity list = BookmarkJobsTest.openFromMenu(105);
		DownloadJobsTest.idle(5);
		ProgressButton button = DownloadJobsTest.find(list.getWindow().getDecorView(), ProgressButton.class);
		assertNotNull("the row has its operation button", button);
		android.graphics.Rect shown = new android.graphics.Rect();
		// getGlobalVisibleRect is true when any part shows; the width check requires the full
		// width to show.
		assertTrue("the button shows whole on the screen", button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());

		button.performClick();
		DownloadJobsTest.idle(2);
		// a 200 answer with bytes already read asks before pausing
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		// The gate opens only after the pause, so the second half it releases meets a paused task;
		// the size check below shows it was not stored.
		DownloadJobsTest.idle(10);
		gate.countDown();
		DownloadJobsTest.idle(10);
		task = DownloadProvider.getTaskByUrl(url);
		assertEquals("paused by the row", 11, task.getStatus());
		assertEquals(BODY.length / 2, task.getDownloadedSize());

		// The same button resumes; the loop polls up to about 30 seconds for status 3.
		button.performClick();
		for (int i = 0; i < 300 && task.getStatus() != 3; i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		assertEquals(3, task.getStatus());
		// The last request must start at the half mark, "bytes=131072-", which the server answers
		// with 206 and the remaining 131072 bytes.
		synchronized (ranges) { assertEquals("bytes=" + BODY.length / 2 + "-", ranges.get(ranges.size() - 1)); }
		File file = new File(task.getFileFolderPath(), task.getFileName());
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(file.toPath())));
	}

	/** Starts a page download of url through the confirm dialog and waits until half of it is in. */
	static DownloadTask2 startDownload(String url, String mime) throws Exception {
		DownloadJobsTest.wifi();
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		// Passes a content length of 0, where the other tests pass the body size.
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, mime, 0);
		DownloadJobsTest.dialog();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		// Returns once half of this class's body is in or the task reached status 3. A
		// DownloadJobsTest server sends only 65536 bytes, short of the 131072 mark, so there the
		// wait lasts until status 3.
		return waitForHalf(url);
	}

	static DownloadTask2 waitForHalf(String url) throws Exception {
		DownloadTask2 task = null;
		// && binds tighter than ||: polling continues while no task exists, or while it is under
		// half and not at status 3. After 300 rounds it returns whatever it last read, which may
		// be null.
		for (int i = 0; i < 300 && (task == null || task.getDownloadedSize() < BODY.length / 2 && task.getStatus() != 3); i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		return task;
	}

	/**
	 * Tells the browser that the network changed, through the receiver it registers once per
	 * process (Robolectric drops receivers between tests, so it is registered again for this one).
	 */
	static void networkChanged() throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		java.lang.reflect.Field f = com.tencent.mtt.browser.engine.BrowserEngine.class.getDeclaredField("receiver");
		f.setAccessible(true);
		android.content.BroadcastReceiver browser = (android.content.BroadcastReceiver) f.get(com.tencent.mtt.browser.engine.BrowserEngine.getInstance());
		// Registers only when the receiver is not already listed for this action, so the broadcast
		// reaches it once.
		if (!Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).contains(browser))
			RuntimeEnvironment.getApplication().registerReceiver(browser, new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast carries no extras, so callers set the shadow ConnectivityManager's active
		// network before calling this.
		RuntimeEnvironment.getApplication().sendBroadcast(change);
	}

	static DownloadTask2 waitForStatus(String url, int status) throws Exception {
		// Precondition: a task for url already exists, as its status is read at once. Polls up to
		// 300 rounds, about 30 seconds, then asserts and returns the last read.
		DownloadTask2 task = DownloadProvider.getTaskByUrl(url);
		for (int i = 0; i < 300 && task.getStatus() != status; i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		assertEquals(status, task.getStatus());
		return task;
	}

	@Test
	public void listLongPressRestartFetchesTheFileAgain() throws Exception {
		String url = serve() + "/again.bin";
		// The gate opens before the start, so the first fetch runs straight through.
		gate.countDown();
		startDownload(url, "application/octet-stream");
		File file = new File(waitForStatus(url, 3).getFileFolderPath(), "again.bin");
		// With the stored file deleted, the restart has to fetch it from the server again.
		assertTrue(file.delete());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

		View window = BookmarkJobsTest.openFromMenu(105).getWindow().getDecorView();
		DownloadJobsTest.idle(5);
		ListView list = DownloadJobsTest.find(window, ListView.class);
		// A long press then an item click ticks the first row, after which the re-download control
		// is found by its text.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		DownloadJobsTest.findText(window, RuntimeEnvironment.getApplication().getString(com.tencent.mttkankan.R.string.download_re_download)).performClick();
		DownloadJobsTest.idle(5);
		waitForStatus(url, 3);
		// Exactly two requests, both without a Range header: the restart fetched from byte 0
		// instead of resuming.
		synchronized (ranges) { assertEquals("fetched twice, whole each time", Arrays.asList("null", "null"), ranges); }
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(file.toPath())));
	}

	@Test
	public void networkLossPausesAndWifiResumes() throws Exception {
		String url = serve() + "/net.bin";
		// The gate is still closed, so the download halts at the half mark.
		startDownload(url, "application/octet-stream");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast below reports a lost connection.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		DownloadTask2 task = waitForStatus(url, 6);
		assertTrue(task.isPausedForWifi());
		gate.countDown();
		DownloadJobsTest.idle(10);
		// Still exactly half after the gate opened, so the held-back half was not stored for the
		// paused task.
		assertEquals(BODY.length / 2, DownloadProvider.getTaskByUrl(url).getDownloadedSize());

		// wifi() restores a connected Wi-Fi network and networkChanged() tells the browser, after
		// which the task resumes from the half mark.
		DownloadJobsTest.wifi();
		networkChanged();
		task = waitForStatus(url, 3);
		synchronized (ranges) { assertEquals("bytes=" + BODY.length / 2 + "-", ranges.get(ranges.size() - 1)); }
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(new File(task.getFileFolderPath(), task.getFileName()).toPath())));
	}

	/** Another app's hidden background download (flag 0x20, through the SDK service) is paused for the network, and Wi-Fi resumes it. */
	@Test
	public void backgroundDownloadPausedForNetworkResumesOnWifi() throws Exception {
		String url = serve() + "/bg.bin";
		DownloadJobsTest.wifi();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent bind = new Intent("com.tencent.mttkankan.ACTION_DOWNLOAD").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Builds and creates the SDK service, then binds with an intent for the download action in
		// this package and casts the returned binder to DownloadBinder.
		DownloadBinder binder = (DownloadBinder) Robolectric.buildService(com.tencent.mtt.sdk.BrowserSdkService.class, bind).create().get().onBind(bind);
		// Starts the download straight through the binder, with no page or dialog; the call has to
		// report true.
		assertTrue(binder.startDownloadTask(url, "bg.bin", "bg", null, null, 0x20, 0, true));
		// The gate is closed, so the task halts at exactly half.
		assertEquals(BODY.length / 2, waitForHalf(url).getDownloadedSize());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		assertTrue(waitForStatus(url, 6).isPausedForWifi());
		gate.countDown();
		DownloadJobsTest.idle(5);

		DownloadJobsTest.wifi();
		networkChanged();
		DownloadTask2 task = waitForStatus(url, 3);
		synchronized (ranges) { assertEquals("bytes=" + BODY.length / 2 + "-", ranges.get(ranges.size() - 1)); }
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(new File(task.getFileFolderPath(), task.getFileName()).toPath())));
		// Cuts the network once more, now that the download has completed.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		DownloadJobsTest.idle(5);
		assertEquals("a finished one stays finished", 3, DownloadProvider.getTaskByUrl(url).getStatus());
	}

	/** A finished download still marked to wait for Wi-Fi stays finished when the network goes. */
	@Test
	public void finishedWifiWaitingDownloadStaysFinishedWhenTheNetworkGoes() throws Exception {
		String url = serve() + "/wait.bin";
		gate.countDown();
		startDownload(url, "application/octet-stream");
		DownloadTask2 task = waitForStatus(url, 3);
		// ORs the top flag bit into the task's existing flags, passing true as the second
		// argument, after the download has completed.
		task.setFlags(task.getFlags() | 0x80000000, true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		DownloadJobsTest.idle(5);
		assertEquals(3, DownloadProvider.getTaskByUrl(url).getStatus());
	}

	@Test
	public void mobileNetworkPausesAndTheContinueButtonResumes() throws Exception {
		String url = serve() + "/mobile.bin";
		startDownload(url, "application/octet-stream");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Switches to connected mobile LTE mid-download; after networkChanged() the test waits for
		// status 6 with the first half in.
		Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED));
		networkChanged();
		waitForStatus(url, 6);
		gate.countDown();
		DownloadJobsTest.idle(5);
		assertEquals(BODY.length / 2, DownloadProvider.getTaskByUrl(url).getDownloadedSize());

		// the prompt: go on over the mobile network
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadTask2 task = waitForStatus(url, 3);
		// After the prompt is accepted, the resume again asks from the half mark.
		synchronized (ranges) { assertEquals("bytes=" + BODY.length / 2 + "-", ranges.get(ranges.size() - 1)); }
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(new File(task.getFileFolderPath(), task.getFileName()).toPath())));
	}
}
