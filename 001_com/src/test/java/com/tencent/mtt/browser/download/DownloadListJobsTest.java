package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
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
 * with a Range request.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListJobsTest {
	static final byte[] BODY = new byte[256 * 1024];
	final List<String> ranges = new ArrayList<String>();
	final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer http;

	/** Serves the first half at once and holds the rest until the gate opens; a Range request gets its part at once. */
	String serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				synchronized (ranges) { ranges.add(String.valueOf(range)); }
				int from = 0;
				if (range != null && range.startsWith("bytes=")) from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
				if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
				ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
				OutputStream out = ex.getResponseBody();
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
		DownloadJobsTest.idle(15);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadTask2 task = null;
		for (int i = 0; i < 50 && (task == null || task.getDownloadedSize() < BODY.length / 2); i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		assertEquals(BODY.length / 2, task.getDownloadedSize());

		View root = TabWindowManager.getInstance().getRootLayout();
		DownloadJobsTest.find(root, BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		DownloadJobsTest.find(root, BrowserMenuView.class).findViewById(105).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(MttFunctionActivity.class, next).setup().get();
		DownloadJobsTest.idle(5);
		ProgressButton button = DownloadJobsTest.find(list.getWindow().getDecorView(), ProgressButton.class);
		assertNotNull("the row has its operation button", button);

		button.performClick();
		DownloadJobsTest.idle(2);
		// a 200 answer with bytes already read asks before pausing
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadJobsTest.idle(10);
		gate.countDown();
		DownloadJobsTest.idle(10);
		task = DownloadProvider.getTaskByUrl(url);
		assertEquals("paused by the row", 11, task.getStatus());
		assertEquals(BODY.length / 2, task.getDownloadedSize());

		button.performClick();
		for (int i = 0; i < 50 && task.getStatus() != 3; i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		assertEquals(3, task.getStatus());
		synchronized (ranges) { assertEquals("bytes=" + BODY.length / 2 + "-", ranges.get(ranges.size() - 1)); }
		File file = new File(task.getFileFolderPath(), task.getFileName());
		assertTrue(Arrays.equals(BODY, java.nio.file.Files.readAllBytes(file.toPath())));
	}
}
