package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.layer.TabWindowManager;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The download jobs from the start, against a file served on 127.0.0.1 (honouring Range).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * 65536 bytes served for every path; serve() fills it with i mod 256, so a shifted or short
	 * file fails the byte comparison. It is static so other test classes compare against it too.
	 */
	static final byte[] BODY = new byte[64 * 1024];
	private HttpServer http;

	/**
	 * Depth-first search of v and its descendants in child order, returning the first view of the
	 * given type, v itself included, or null when none matches.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { T f = find(g.getChildAt(i), type); if (f != null) return f; }
		}
		return null;
	}

	String serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
		// Port 0 lets the system pick a free port, read back below; a backlog of 0 leaves the
		// system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = 0;
				// Only the start offset of a Range is read: "bytes=32768-" gives from 32768, while
				// a missing header, another unit or "bytes=0-" gives 0 and a full 200 answer; the
				// range end is ignored.
				if (range != null && range.startsWith("bytes=")) from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
				// For from 32768 the answer is 206 with "bytes 32768-65535/65536" and 32768 body
				// bytes.
				if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
				ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
				OutputStream out = ex.getResponseBody();
				out.write(BODY, from, BODY.length - from);
				out.close();
			}
		});
		http.start();
		// Base URL with no path; tests append any path, since the context on "/" serves all of
		// them.
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// stop(0) closes without waiting; http stays null when a test never called serve().
		if (http != null) http.stop(0);
	}

	/**
	 * A file link in the page goes through the page's download listener to the download manager,
	 * whose confirm dialog starts it; the file is stored whole and the menu's downloads item
	 * (window 102) lists it.
	 */
	@Test
	public void pageDownloadIsConfirmedStoredAndListed() throws Exception {
		String base = serve();
		wifi();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Each lifecycle step is followed by a main looper turn so the activity's posted work has
		// run before the WebView is looked up.
		ShadowLooper.idleMainLooper();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/page.html")));
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(base + "/file.bin", "ua", null, "application/octet-stream", BODY.length);
		dialog();
		TextView confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100);
		// Contrast ratio of the band over the button's text colour, each luminance plus 0.05,
		// taking the band as the lighter one. Pure black text would give (L + 0.05) / 0.05, which
		// reaches 4.5 for any band luminance L of 0.175 or more.
		assertTrue("the dialog's button reads on its light-blue band (#D5E9F2) at 4.5:1 or more",
				(Color.luminance(0xFFD5E9F2) + 0.05) / (Color.luminance(confirm.getCurrentTextColor()) + 0.05) >= 4.5);
		confirm.performClick();
		DownloadTask2 task = null;
		// The task exists only once the confirm click has been handled, so the loop also waits
		// while it is null.
		for (int i = 0; i < 300 && (task == null || task.getStatus() != 3); i++) {
			idle(1);
			task = DownloadProvider.getTaskByUrl(base + "/file.bin");
		}
		assertEquals(3, task.getStatus());
		File file = new File(task.getFileFolderPath(), task.getFileName());
		assertEquals("file.bin", file.getName());
		// Compares the whole stored file with BODY, so a truncated or shifted write fails.
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(file.toPath())));

		// Menu item 105 opens the downloads list; idle(5) gives it time to load its rows before
		// the text search.
		Activity list = BookmarkJobsTest.openFromMenu(105);
		idle(5);
		assertNotNull("the downloads window lists the file", findText(list.getWindow().getDecorView(), "file.bin"));
	}

	/**
	 * A finished .apk: the finished notification names it, and the list row's button hands the
	 * file to the system installer.
	 */
	@Test
	public void apkDownloadNotifiesAndRowStartsInstall() throws Exception {
		String url = serve() + "/app.apk";
		DownloadListJobsTest.startDownload(url, "application/vnd.android.package-archive");
		DownloadTask2 task = DownloadListJobsTest.waitForStatus(url, 3);
		idle(5);
		// The texts string is also the failure message, so a miss shows every notification text
		// seen.
		assertTrue(DownloadNotifyJobTest.texts(), DownloadNotifyJobTest.texts().contains("app.apk|"));

		Activity list = BookmarkJobsTest.openFromMenu(105);
		idle(5);
		// The first ProgressButton in the list is the row button of the only download; on a
		// finished .apk the click starts an activity.
		find(list.getWindow().getDecorView(), com.tencent.mtt.uifw2.base.ui.widget.ProgressButton.class).performClick();
		idle(5);
		// Robolectric records started activities instead of running them; this reads the next one
		// the app started.
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compared as File objects built from the task folder and from the intent URI path, so
		// both sides name the same file.
		assertEquals(new File(task.getFileFolderPath(), "app.apk"), new File(install.getData().getPath()));
	}

	/** Another app's intent names a file to download beside the page it opens: the dialog confirms it and the file is stored. */
	@Test
	public void intentDownloadUrlIsConfirmedAndStored() throws Exception {
		String base = serve();
		wifi();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// The activity is paused and stopped before the intent arrives and resumed after, as when
		// another app sends it to a browser in the background. The download URL and file name
		// follow the page URL as comma-separated key=value parts.
		main.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(base + "/page.html,downloadurl=" + base + "/ext.bin,downloadfilename=ext.bin")));
		main.start().resume();
		dialog();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		idle(2);
		DownloadTask2 task = DownloadListJobsTest.waitForStatus(base + "/ext.bin", 3);
		File file = new File(task.getFileFolderPath(), task.getFileName());
		assertEquals("ext.bin", file.getName());
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(file.toPath())));
	}

	/** An archive that another app names is fetched at once, without the dialog. */
	@Test
	public void intentArchiveIsDownloadedDirectly() throws Exception {
		String base = serve();
		wifi();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		main.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(base + "/page.html,downloadurl=" + base + "/ext.zip,downloadfilename=ext.zip")));
		main.start().resume();
		// No dialog is expected here; idle(15) gives the download time to create its task, which
		// waitForStatus needs on its first read.
		idle(15);
		DownloadTask2 task = DownloadListJobsTest.waitForStatus(base + "/ext.zip", 3);
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(new File(task.getFileFolderPath(), task.getFileName()).toPath())));
	}

	/** With too little free space the confirmed download is refused with a tip, and no task is made. */
	@Test
	public void fullStorageRefusesTheDownloadWithATip() throws Exception {
		String url = serve() + "/big.bin";
		wifi();
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
		ShadowLooper.idleMainLooper();
		// Registered after setup and page load, replacing the large figures wifi() set for the
		// same directory with 100 blocks, 1 free and 1 available.
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100, 1, 1);
		android.webkit.WebView web = find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", BODY.length);
		dialog();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		idle(5);
		// The refusal shows only as the latest toast, compared with the string resource text.
		assertEquals(RuntimeEnvironment.getApplication().getString(com.tencent.mttkankan.R.string.error_code_no_space),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, DownloadProvider.getTaskByUrl(url));
	}

	/** On mobile data the confirmed page download first asks about the data it costs, and starts once that is accepted. */
	@Test
	public void mobileDataDownloadAsksAboutTheCostFirst() throws Exception {
		String url = serve() + "/data.bin";
		// Setup runs on Wi-Fi; the network becomes mobile LTE only once the page is loaded, so
		// only the download meets mobile data.
		wifi();
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
		ShadowLooper.idleMainLooper();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		android.webkit.WebView web = find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", BODY.length);
		dialog();
		// This first click confirms the download; the mobile-data prompt follows it.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		idle(5);
		assertEquals("not started before the cost is accepted", null, DownloadProvider.getTaskByUrl(url));
		// No dialog() call here: idle(5) above let the cost prompt show, so it is now the latest
		// dialog.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		idle(2);
		DownloadTask2 task = DownloadListJobsTest.waitForStatus(url, 3);
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(new File(task.getFileFolderPath(), task.getFileName()).toPath())));
	}

	/**
	 * Like find, but matches a TextView, buttons included, whose whole text equals text exactly;
	 * returns null when none does.
	 */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { TextView f = findText(g.getChildAt(i), text); if (f != null) return f; }
		}
		return null;
	}

	/**
	 * Sets a connected Wi-Fi network and registers ample free space for the download root, so
	 * downloads neither ask about data nor run out of storage. Tests that later switch the network
	 * or storage call it again to restore both.
	 */
	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
	}

	/**
	 * Last dialog returned by dialog(); static, so each call waits for a dialog other than the one
	 * the previous call saw.
	 */
	static android.app.Dialog asked;

	/** Waits (30 s at most) for the next dialog that a download asks with. */
	static void dialog() throws InterruptedException {
		// Waits 5 rounds, then up to 250 more until the latest dialog is a new one that is
		// showing; after a little over 25 seconds of sleep it returns anyway and asked takes
		// whatever dialog is latest.
		idle(5);
		for (int i = 0; i < 250 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog() == asked
				|| !ShadowDialog.getLatestDialog().isShowing()); i++) idle(1);
		asked = ShadowDialog.getLatestDialog();
	}

	/**
	 * Each round sleeps 100 ms of real time, so server and download threads can progress, then
	 * runs main looper work due within the next 200 ms of looper time; idle(10) thus takes at
	 * least a second.
	 */
	static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
	}
}
