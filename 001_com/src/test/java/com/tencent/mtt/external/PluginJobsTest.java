/*
 * Drives two plug-in features end to end under Robolectric: the QR scanner opened through its
 * browser address, and the crash reporting that the boot installs. Both tests start MainActivity
 * and then poll the main looper with short sleeps, because the app does this work on threads of
 * its own. nextStarted and waitForStarted read the application's record of started activities, and
 * contains walks a view tree looking for text. The scanner test must write its PNG frame into
 * files/qrcode before the scanner is built. The crash test compares the default uncaught exception
 * handler before and after the boot.
 */
package com.tencent.mtt.external;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.url.UrlHandler;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;
import com.tencent.mtt.external.qrcode.inhost.NormalResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The plug-in parts' jobs from the start: each is reached the way the browser reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

	/**
	 * Takes the next intent from Robolectric's record of started activities, or null if there is
	 * none; each call consumes one, so callers also use it to drop stale entries.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the activity the app starts from a thread of its own. */
	static Intent waitForStarted() throws InterruptedException {
		// 600 tries with a 50 ms sleep give up after about 30 seconds and return null; idling the
		// main looper first lets posted startActivity calls run.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			Intent started = nextStarted();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void theScanAddressReadsAQrCodeAndShowsItsText() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The camera's frame: a picture of a QR code where the scanner looks for it.
		BitMatrix m = new QRCodeWriter().encode("meet at noon", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File dir = new File(main.getFilesDir(), "qrcode");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "frame.png"));
		frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Drops an intent that the main activity's setup may have queued, so the next read sees
		// only what the address starts.
		nextStarted();

		// A link to the scanner as the web view client hands it on.
		assertEquals("the address is consumed", "", UrlHandler.handleUrl("qb://ext/qrcode"));
		ShadowLooper.idleMainLooper();
		Intent scan = nextStarted();
		assertNotNull("the address opens the scanner", scan);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Building the scanner with the exact started intent begins its scan; decoding runs off
		// the main thread, so the result is polled for rather than read at once.
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

		Intent result = waitForStarted();
		assertNotNull("a code is found", result);
		assertEquals(NormalResultActivity.class.getName(), result.getComponent().getClassName());
		// The scanner must finish itself once it has handed over to the result page.
		assertTrue("the scanner closes", scanner.isFinishing());
		Activity page = Robolectric.buildActivity(NormalResultActivity.class, result).setup().get();
		// The search covers the whole decor view, so the text may sit in any TextView of the page.
		assertTrue(contains(page.getWindow().getDecorView(), "meet at noon"));
	}

	/** In a sandbox of its own (another graphics mode): the boot loads crash reporting once a process. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUncaughtErrorIsWrittenAsACrashReport() throws Exception {
		// Kept so the loop can tell when the boot has put its own handler in place; the loop polls
		// up to 600 × 50 ms, about 30 seconds.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The boot loads the crash reporting part in the background; it then catches uncaught errors.
		for (int i = 0; i < 600 && Thread.getDefaultUncaughtExceptionHandler() == before; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// The thread has no handler of its own, so its exception reaches the default handler that
		// the boot installed.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("the worker broke");
			}
		}, "worker");
		worker.start();
		// The uncaught handler runs on the dying thread, so join returns only after the report has
		// been written.
		worker.join();

		// listFiles returns null when the folder is missing, hence the null check; exactly one
		// file means one report for one error.
		File[] reports = new File(main.getFilesDir(), "crash_reports").listFiles();
		assertNotNull("a crash report is written", reports);
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report.contains("the worker broke"));
		// The thread's name, not only the message, must appear in the report.
		assertTrue(report.contains("worker"));
	}

	/**
	 * Depth first, stopping at the first TextView whose text contains the string as a substring;
	 * views that are neither text nor group give false.
	 */
	static boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
