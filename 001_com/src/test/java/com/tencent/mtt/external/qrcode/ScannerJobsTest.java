package com.tencent.mtt.external.qrcode;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.url.UrlHandler;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;
import com.tencent.mtt.external.qrcode.inhost.NormalResultActivity;
import com.tencent.mttkankan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The scanner's jobs beside the camera: its home screen shortcut, reading a code from a gallery picture
 * or from a long-pressed picture of a page. */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {

	/** Opens the scanner as its address does. */
	static CaptureActivity openScanner() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Cleared after the main activity's setup, so the intent read next is the one the address
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		UrlHandler.handleUrl("qb://ext/qrcode");
		ShadowLooper.idleMainLooper();
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
	}

	@Test
	public void theShortcutTipAddsTheScannerToTheHomeScreen() {
		CaptureActivity scanner = openScanner();
		// The tip shows only while no scanner shortcut exists.
		assertEquals("no scanner shortcut yet: the tip shows", View.VISIBLE, scanner.mShortCutTipsContainer.getVisibility());
		// The text colour must be brighter than the background by more than 0.5 in luminance to
		// count as readable on the dark screen.
		assertTrue("the tip reads on the scanner's dark screen", Color.luminance(((TextView) scanner.mShortCutTipsContainer.getCurrentView()).getCurrentTextColor())
				- Color.luminance(scanner.getColor(R.color.qrcode_capture_background)) > 0.5f);
		// Clicking the tip asks for a pinned shortcut; idling lets the request complete.
		scanner.mShortCutTipsContainer.performClick();
		ShadowLooper.idleMainLooper();
		ShortcutInfo added = null;
		// Finds the pinned shortcut by its intent action; if several match, the last one found is
		// kept.
		for (ShortcutInfo s : RuntimeEnvironment.getApplication()
				.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts()) {
			if ("com.tencent.mtt.zxing.SCAN".equals(s.getIntent().getAction())) {
				added = s;
			}
		}
		assertNotNull("a home screen shortcut opens the scanner", added);
		assertEquals(scanner.getString(R.string.qrcode_shortcut_name), added.getShortLabel().toString());
		// After adding, the container shows its second child, index 1, in place of the tip.
		assertEquals("the tip tells it is done", 1, scanner.mShortCutTipsContainer.getDisplayedChild());
	}

	@Test
	public void aScannerTheSystemDestroyedIsNotToldOfTheBrowsersEnd() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		UrlHandler.handleUrl("qb://ext/qrcode");
		ShadowLooper.idleMainLooper();
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The scanner is taken through pause, stop and destroy by the lifecycle, not by finish,
		// before the main activity is destroyed.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().pause().stop().destroy().get();
		main.pause().stop().destroy();
		// The browser's end must not call finish on a scanner that is already destroyed, so
		// isFinishing stays false.
		assertFalse("the gone scanner is not finished again", scanner.isFinishing());
	}

	@Test
	public void thePictureButtonReadsTheCodeOfAGalleryPicture() throws Exception {
		CaptureActivity scanner = openScanner();
		// No camera frame: the scanner tells that it sees no code.
		for (int i = 0; i < 600 && scanner.lock_scan_error_hint.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, scanner.lock_scan_error_hint.getVisibility());
		assertTrue("the hint reads on the scanner's dark screen", Color.luminance(scanner.lock_scan_error_text.getCurrentTextColor())
				- Color.luminance(scanner.getColor(R.color.qrcode_capture_background)) > 0.5f);

		// The top-right button starts a picker for a result, which Robolectric records instead of
		// running.
		scanner.findViewById(R.id.zxing_top_right).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picture goes into the cache folder, and its file URI is handed back as the picker's
		// answer.
		File file = new File(scanner.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(codePicture("gallery code"));
		out.close();
		// Cleared so assertResultShows reads only the intent of the result page.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Passing the recorded request intent lets the result match the request code that the
		// scanner used.
		shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		assertResultShows("gallery code");
		assertTrue("the scanner closes", scanner.isFinishing());
	}

	@Test
	public void aLongPressedPictureWithACodeOffersToReadIt() throws Exception {
		final byte[] png = codePicture("page code");
		// A loopback HTTP server on port 0 takes any free port and serves the PNG with its exact
		// length.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/code.png", ex -> {
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(png);
			}
		});
		server.start();
		try {
			// The address uses the port the server actually bound.
			String src = "http://127.0.0.1:" + server.getAddress().getPort() + "/code.png";
			// newIntent delivers the VIEW intent to the running main activity, so the page loads
			// in the current web view.
			Robolectric.buildActivity(MainActivity.class).setup()
					.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/code.html")));
			ShadowLooper.idleMainLooper();
			com.tencent.smtt.sdk.WebView page = BrowserEngine2.getInstance().getCurrentWebView().getRealWebView();
			// The platform WebView is the SDK view's first child; its hit test result is set so
			// that the long press looks like a press on an image at src.
			shadowOf((WebView) page.getChildAt(0)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
			assertTrue(page.performLongClick());
			View read = null;
			// Polls the latest dialog for the view with id 605; the assertion after the loop
			// expects it once a code has been found in the downloaded picture.
			for (int i = 0; i < 600 && read == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				read = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(605);
			}
			assertNotNull("the menu offers to read the code it found", read);
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			read.performClick();
			assertResultShows("page code");
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** A PNG of a QR code holding the text. */
	static byte[] codePicture(String text) throws Exception {
		// Each set module of the 200 × 200 matrix becomes a black pixel and every other pixel
		// white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				picture.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value does not change the pixels.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The result page the app opens next shows the text. */
	static void assertResultShows(String text) throws Exception {
		Intent result = null;
		for (int i = 0; i < 600 && result == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the code is read", result);
		assertEquals(NormalResultActivity.class.getName(), result.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(NormalResultActivity.class, result).setup().get();
		// The TextView that find returns from the decor view must hold exactly the code's text.
		assertEquals(text, find(page.getWindow().getDecorView(), TextView.class).getText().toString());
	}
}
