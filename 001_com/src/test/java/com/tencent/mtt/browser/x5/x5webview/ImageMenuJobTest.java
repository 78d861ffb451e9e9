/*
 * Serves images from a JDK HttpServer bound to loopback on a free port, opens a page in
 * MainActivity, and sets an IMAGE_TYPE hit-test result on the platform WebView. A long press then
 * opens the image menu, and one item is clicked by view id. The result is checked by effect: the
 * saved file's bytes, the viewer activity showing a 40x30 picture, or a share chooser's SEND
 * intent pointing at the saved file. pictureServer and longPressAndClick are package-level helpers
 * shared by the tests. Every server is stopped in finally.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.external.reader.ReaderJobsTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** A long press on an image of the page offers "save image", which fetches it into the picture folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageMenuJobTest {

	@Test
	public void longPressOnImageSavesIt() throws Exception {
		// A short fixed byte array is served as image/png, and the saved file is compared against
		// it byte for byte.
		final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
		// Port 0 lets the system choose a free port, and the src URL reads it back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pic.png", ex -> {
			ex.getResponseHeaders().add("Content-Type", "image/png");
			// A positive length in sendResponseHeaders fixes the body size, so the response is
			// sent with that exact length instead of chunked.
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		try {
			String src = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
			// An active Wi-Fi network, mounted external storage and free-space stats for the root
			// dir are set before the press, so the save runs in a connected state with room on the
			// storage root.
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
			Robolectric.buildActivity(MainActivity.class).setup()
					.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
			ShadowLooper.idleMainLooper();
			com.tencent.smtt.sdk.WebView page = BrowserEngine2.getInstance().getCurrentWebView().getRealWebView();
			shadowOf((WebView) page.getChildAt(0)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
			assertTrue("the long press is taken", page.performLongClick());
			ShadowLooper.idleMainLooper();
			Dialog menu = ShadowDialog.getLatestDialog();
			// View 600 is clicked without idling here, because the loop below both idles and
			// waits.
			menu.getWindow().getDecorView().findViewById(600).performClick();
			File saved = ConfigUtils2.getImageSaveFile(src, false);
			// Each turn sleeps 100 ms of real time for the server thread, then idles 200 ms of
			// main-looper time. It stops once the file holds at least the served bytes, or after
			// 300 turns (about 30 s of sleep).
			for (int i = 0; i < 300 && saved.length() < png.length; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			}
			assertArrayEquals("the image is stored in the picture folder", png, Files.readAllBytes(saved.toPath()));
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** A page server with a 40x30 picture at /pic40.png; the caller stops it. */
	static HttpServer pictureServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 40x30 ARGB bitmap compressed to PNG gives a picture the viewer can decode. The
		// body length comes from png.size() after the compression.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pic40.png", ex -> {
			ex.getResponseHeaders().add("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png.toByteArray());
			}
		});
		server.start();
		return server;
	}

	/** Opens a page, long-presses the picture at src on it and clicks the menu item. */
	static void longPressAndClick(String src, int item) {
		// Each call builds a new MainActivity and opens b.html, so the current web view below is
		// that page's.
		Robolectric.buildActivity(MainActivity.class).setup()
				.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/b.html")));
		ShadowLooper.idleMainLooper();
		com.tencent.smtt.sdk.WebView page = BrowserEngine2.getInstance().getCurrentWebView().getRealWebView();
		shadowOf((WebView) page.getChildAt(0)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
		assertTrue("the long press is taken", page.performLongClick());
		ShadowLooper.idleMainLooper();
		// The item is looked up by id in the latest dialog; if it is missing, the assert names the
		// item number.
		View view = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(item);
		assertNotNull("the menu offers item " + item, view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void longPressOnImageViewsIt() throws Exception {
		HttpServer server = pictureServer();
		try {
			// The click on 606 is expected to start an activity whose intent asks
			// FunctionWindowManager for window 115. Building MttFunctionActivity from that intent
			// must show a 40x30 picture.
			longPressAndClick("http://127.0.0.1:" + server.getAddress().getPort() + "/pic40.png", 606);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(115, started.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, 0));
			Activity viewer = Robolectric.buildActivity(MttFunctionActivity.class, started).setup().get();
			assertNotNull("the viewer shows the picture", ReaderJobsTest.waitForImage(viewer, 40, 30));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void longPressOnImageSharesIt() throws Exception {
		HttpServer server = pictureServer();
		try {
			String src = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic40.png";
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
			// Network, storage and space are set as in the save test, because sharing is expected
			// to point at the saved file.
			longPressAndClick(src, 601);
			Intent chooser = null;
			// The same polling as the save loop, ending as soon as an activity start is recorded.
			for (int i = 0; i < 300 && chooser == null; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			assertNotNull("the picture is offered to the apps that share", chooser);
			// The recorded start is a chooser, so the SEND intent is read from its EXTRA_INTENT;
			// its stream URI must match the save path for src.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/png", send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(ConfigUtils2.getImageSaveFile(src, false).getPath(), stream.getPath());
		} finally {
			server.stop(0);
		}
	}
}
