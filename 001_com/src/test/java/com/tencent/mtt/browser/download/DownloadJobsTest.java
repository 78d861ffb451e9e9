package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.webview.BrowserWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	static final byte[] BODY = new byte[64 * 1024];
	private HttpServer http;

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { T f = find(g.getChildAt(i), type); if (f != null) return f; }
		}
		return null;
	}

	static void dump(View v, String in) {
		System.out.println(in + v.getClass().getSimpleName() + " id=" + v.getId() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), in + "  ");
	}

	String serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				System.out.println("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().entrySet());
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = 0;
				if (range != null && range.startsWith("bytes=")) from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
				if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
				ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
				OutputStream out = ex.getResponseBody();
				out.write(BODY, from, BODY.length - from);
				out.close();
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void tearDown() {
		if (http != null) http.stop(0);
	}

	@Test
	public void pageDownloadIsStoredAndListed() throws Exception {
		String base = serve();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/page.html")));
		ShadowLooper.idleMainLooper();
		BrowserWebView web = find(TabWindowManager.getInstance().getRootLayout(), BrowserWebView.class);
		assertNotNull(web);
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(base + "/file.bin", "ua", null, "application/octet-stream", BODY.length);
		for (int i = 0; i < 30; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
		dump(c.get().getWindow().getDecorView(), "");
		System.out.println("TASKS " + DownloadProvider.getAllTasks());
	}
}
