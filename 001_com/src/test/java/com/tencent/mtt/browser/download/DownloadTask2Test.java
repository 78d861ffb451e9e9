/*
 * Drives DownloadTask2 through DownloadProvider against an in-process HttpServer. No activity is
 * involved, and a plain Application replaces the app's own. setUp fills body with a fixed pattern,
 * starts the server and initialises DownloadProvider over BrowserDatabase. tearDown releases the
 * provider manager, stops the server and closes the database. Each test inserts a task and polls
 * getStatus with Thread.sleep, since the downloads progress without the main looper being idled.
 * The handler records every request's path and Range header in ranges, so a fresh fetch (range
 * "null") can be told apart from a resume.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.downloadprovider.DownloadProviderManager;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.BrowserDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Downloads from a server on 127.0.0.1 through the download table, as the app wires it at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTask2Test {
	HttpServer server;
	/**
	 * 100 × 1024 = 102400 bytes.
	 */
	final byte[] body = new byte[100 * 1024];
	/**
	 * Synchronized because the server's handler threads add to the list while the test thread
	 * reads it.
	 */
	final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	Context context;
	File dir;

	@Before
	public void setUp() throws IOException {
		// Gives every offset a byte that depends on its position, for example body[1] = 38, so
		// that a resume at the wrong offset changes the file.
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) (i * 31 + 7);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				ranges.add(ex.getRequestURI().getPath() + " " + range);
				// Any path starting with /missing gets a 404 with no body.
				if (ex.getRequestURI().getPath().startsWith("/missing")) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				if (ex.getRequestURI().getPath().startsWith("/huge")) {
					// Declares 3L << 30 = 3221225472 bytes, beyond Integer.MAX_VALUE, then sends
					// only the 102400 bytes of body and closes the connection.
					ex.sendResponseHeaders(200, 3L << 30);
					ex.getResponseBody().write(body);
					ex.close();
					return;
				}
				// Takes only the first number of "bytes=N-…". For example, "bytes=51200-" gives
				// 51200. A Range header in any other form makes parseInt throw.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				if (range != null)
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				// Sends 206 with the remaining length for a ranged request, and 200 with the whole
				// body otherwise.
				ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
				OutputStream out = ex.getResponseBody();
				out.write(body, from, body.length - from);
				out.close();
			}
		});
		server.start();
		context = RuntimeEnvironment.getApplication();
		// Set before DownloadProvider.init.
		AppContext.context = context;
		DownloadProvider.init(context, new DownloadProvider.AppResources() {
			@Override
			public SQLiteDatabase getDatabase() {
				return BrowserDatabase.open();
			}
		});
		dir = new File(context.getFilesDir(), "dl");
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		DownloadProviderManager.getInstance().release();
		server.stop(0);
		BrowserDatabase.close(true);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static void waitForStatus(DownloadTask2 task, int status) throws InterruptedException {
		// Checks up to 600 × 50 ms = 30 s, then asserts, so a timeout reports the status that was
		// last seen.
		for (int i = 0; i < 600 && task.getStatus() != status; i++)
			Thread.sleep(50);
		assertEquals(status, task.getStatus());
	}

	@Test
	public void addedTaskDownloadsAndItsRowSurvivesReload() throws Exception {
		DownloadTask2 task = new DownloadTask2(context, url("/a.bin"), "a.bin", dir.getPath());
		DownloadProvider.insertTask(task);
		waitForStatus(task, 3);
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.bin").toPath()));
		// The first request carried no Range header.
		assertEquals("/a.bin null", ranges.get(0));

		// Initialising again makes the next lookup come from the stored row, not from the task
		// object held above.
		DownloadProvider.init(context, new DownloadProvider.AppResources() {
			@Override
			public SQLiteDatabase getDatabase() {
				return BrowserDatabase.open();
			}
		});
		DownloadTask2 stored = DownloadProvider.getTaskByUrl(url("/a.bin"));
		assertEquals(3, stored.getStatus());
		assertEquals(body.length, stored.getDownloadedSize());
		assertEquals(body.length, stored.getTotalSize());
	}

	@Test
	public void pausedTaskResumesWithRangeFromTheBytesItHas() throws Exception {
		int half = body.length / 2;
		FileOutputStream out = new FileOutputStream(new File(dir, "b.bin"));
		out.write(body, 0, half);
		out.close();
		// Starts with the first half (51200 bytes) already on disk and 51200 recorded as
		// downloaded.
		DownloadTask2 task = new DownloadTask2(context, -1, url("/b.bin"), "b.bin", dir.getPath(), half, body.length, true, null, 0, false);
		// Status 4 is set without notifying before the insert. The next checks show that such a
		// task is stored but makes no request.
		task.setStatusWithoutNotify((byte) 4);
		DownloadProvider.insertTask(task);
		Thread.sleep(200);
		assertEquals(4, task.getStatus());
		assertEquals(0, ranges.size());

		// Moving to status 0 makes the task request "bytes=51200-" and append the second half.
		task.setStatus((byte) 0);
		waitForStatus(task, 3);
		assertEquals("/b.bin bytes=" + half + "-", ranges.get(0));
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "b.bin").toPath()));
	}

	@Test
	public void restartFetchesAgainAndDeleteDropsRowAndFile() throws Exception {
		DownloadTask2 task = new DownloadTask2(context, url("/c.bin"), "c.bin", dir.getPath());
		DownloadProvider.insertTask(task);
		waitForStatus(task, 3);
		// Status 10 makes a second request with no Range header, as asserted below.
		task.setStatus((byte) 10);
		// The status is already 3 from the first run, so the test waits for the second request
		// first. Otherwise waitForStatus would return at once.
		for (int i = 0; i < 600 && ranges.size() < 2; i++)
			Thread.sleep(50);
		waitForStatus(task, 3);
		assertEquals("/c.bin null", ranges.get(1));

		int id = task.getTaskId();
		// After status 9, the row, the file and the database record are all gone, as the three
		// checks show.
		task.setStatus((byte) 9);
		assertNull(DownloadProvider.getTaskById(id));
		assertFalse(new File(dir, "c.bin").exists());
		assertEquals(0, BrowserDatabase.open().query("download", null, "id=?", new String[] { "" + id }, null, null, null).getCount());
	}

	/** A new file name written to the row, as the re-download dialog does, is where the restart saves. */
	@Test
	public void fileNameUpdatedInTheRowIsKeptByTheRestart() throws Exception {
		DownloadTask2 task = new DownloadTask2(context, url("/d.bin"), "d.bin", dir.getPath());
		DownloadProvider.insertTask(task);
		waitForStatus(task, 3);
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("id", task.getTaskId());
		values.put("filename", "d(1).bin");
		// Writes the new file name straight into the row, keyed by the task's id.
		DownloadProvider.update(values, true);
		// Restarts through the task the provider now holds.
		DownloadProvider.getTaskById(task.getTaskId()).setStatus((byte) 10);
		for (int i = 0; i < 600 && ranges.size() < 2; i++)
			Thread.sleep(50);
		waitForStatus(task, 3);
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "d(1).bin").toPath()));
		assertTrue("the file that was there stays", new File(dir, "d.bin").exists());
	}

	/** A body cut short of a length past 2 GB is a failure, not a finished file. */
	@Test
	public void bodyCutShortOfAHugeLengthFailsTheTask() throws Exception {
		DownloadTask2 task = new DownloadTask2(context, url("/huge.bin"), "h.bin", dir.getPath());
		DownloadProvider.insertTask(task);
		// Ends in status 5, yet keeps the declared 3 GB total as a long value.
		waitForStatus(task, 5);
		assertEquals(3L << 30, task.getTotalSize());
	}

	@Test
	public void httpErrorFailsTheTask() throws Exception {
		DownloadTask2 task = new DownloadTask2(context, url("/missing.bin"), "m.bin", dir.getPath());
		DownloadProvider.insertTask(task);
		waitForStatus(task, 5);
		// The response code of the failed request is kept on the task.
		assertEquals(404, task.getHttpCode());
	}
}
