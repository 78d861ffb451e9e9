/*
 * Checks the offline cache against a real HTTP server on the loopback address. setUp fills a
 * 100000-byte video with a pattern and serves /v.mp4 with "bytes=N-" ranges, logging every Range
 * header. It also serves a playlist of two segments whose bodies are their own paths. Each test
 * points a CacheTaskManager at a fresh temporary folder, creates a task whose Owner latch opens on
 * completion or error, then reads the task back with readAll and compares it byte for byte.
 */
package com.tencent.mtt.video.internal.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline cache: a video is downloaded to the cache folder, read back from disk after a
 * restart without the network, resumed with a range request, and a playlist's segments are kept
 * as local files that move with the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTaskManagerTest {
	/**
	 * Gives each test its own folders, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final byte[] video = new byte[100000];
	/**
	 * The handler runs on server threads while the test thread reads this list, hence the
	 * copy-on-write list.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private String base;

	/** Serves /v.mp4 (with ranges) and a playlist of two segments. */
	@Before
	public void setUp() throws IOException {
		// (byte)(i*31) wraps into a repeating pattern, so a shifted or reordered byte breaks the
		// array comparison.
		for (int i = 0; i < video.length; i++)
			video[i] = (byte) (i * 31);
		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body;
				int from = 0;
				if (path.equals("/v.mp4")) {
					String range = ex.getRequestHeaders().getFirst("Range");
					// String.valueOf records "null" for a request with no Range header, so every
					// request is counted.
					ranges.add(String.valueOf(range));
					// From "bytes=40000-", substring(6, indexOf('-')) yields "40000".
					if (range != null)
						from = Integer.parseInt(range.substring(6, range.indexOf('-')));
					body = java.util.Arrays.copyOfRange(video, from, video.length);
				} else if (path.equals("/list.m3u8")) {
					// Segment names are relative; the cache must rewrite them to local paths.
					body = "#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXTINF:10,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8");
				} else if (path.startsWith("/seg")) {
					// For example, /seg1.ts answers "/seg1.ts-data", which is 13 bytes.
					body = (path + "-data").getBytes("UTF-8");
				} else {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				// A ranged answer from 40000 carries "bytes 40000-99999/100000" and status 206.
				if (from > 0)
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
				ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * errorCode stays 0 unless onCacheError runs.
	 */
	static class Owner implements IWonderCacheTaskOwner {
		final CountDownLatch done = new CountDownLatch(1);
		int errorCode;

		@Override
		public int getPriority() {
			return 1;
		}

		@Override
		public int getOwnType() {
			return 2;
		}

		@Override
		public void onCacheProgress(IWonderCacheTask task, int progressType, long size, int percent) {
		}

		@Override
		public void onCacheCompletion(IWonderCacheTask task, long size, long time, boolean delete) {
			// Completion and error both open the latch, so a failing download ends the wait
			// instead of timing out.
			done.countDown();
		}

		@Override
		public void onCacheError(IWonderCacheTask task, int errorCode, String desc) {
			this.errorCode = errorCode;
			done.countDown();
		}

		@Override
		public void onCacheInfo(IWonderCacheTask task) {
		}
	}

	private static byte[] readAll(CacheTask task) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[7000];
		int n;
		// The 7000-byte buffer does not divide 100000, so the last read is partial (2000 bytes
		// after 98000).
		while ((n = task.read(buf, 0, buf.length)) > 0)
			out.write(buf, 0, n);
		// The end of data must be reported as -1, not 0.
		assertEquals(-1, n);
		return out.toByteArray();
	}

	private CacheTask cache(CacheTaskManager manager, int type, String url, Owner owner, Bundle bundle) throws InterruptedException {
		CacheTask task = (CacheTask) manager.createCacheTask(type, url, "title", "vid", new HashMap<String, String>(), owner, bundle);
		// A task that is already complete when created skips the wait, so the test does not depend
		// on a callback for it.
		if (task.getState() != IWonderCacheTask.TaskState.State_Completed)
			assertTrue(owner.done.await(20, TimeUnit.SECONDS));
		return task;
	}

	@Test
	public void videoIsCachedOnDiskAndPlayedOfflineAfterRestart() throws Exception {
		File dir = tmp.newFolder("cache");
		String url = base + "/v.mp4";
		CacheTaskManager first = new CacheTaskManager();
		first.setCacheDir(dir.getPath());
		Owner owner = new Owner();
		Bundle bundle = new Bundle();
		CacheTask task = cache(first, 0, url, owner, bundle);
		assertTrue(bundle.getBoolean("isNewTask"));
		assertArrayEquals(video, readAll(task));
		// While the task is known, the URL reports type 0; after the migration further down, the
		// playlist URL reports -1.
		assertEquals(0, first.getCacheType(url));
		// The last owner leaving stops the task and forgets it.
		assertTrue(first.stopCacheTask(task, owner));
		assertNull(first.getTaskByUrl(url));

		// With the server gone, the second manager can only answer from the files the first one
		// left on disk.
		server.stop(0);
		CacheTaskManager second = new CacheTaskManager();
		second.setCacheDir(dir.getPath());
		CacheTask offline = cache(second, -1, url, new Owner(), null);
		assertTrue(offline instanceof LinearItemState);
		assertEquals(IWonderCacheTask.TaskState.State_Completed, offline.getState());
		assertArrayEquals(video, readAll(offline));
		// Only the first download reached the server; the offline read sent no request.
		assertEquals(1, ranges.size());
	}

	@Test
	public void partlyCachedVideoResumesWithARangeRequest() throws Exception {
		File dir = tmp.newFolder("cache");
		String url = base + "/v.mp4";
		CacheTaskManager manager = new CacheTaskManager();
		manager.setCacheDir(dir.getPath());
		// The test builds the task folder ("." plus the URL's MD5) by hand to mimic an earlier
		// download cut off at 40000 of 100000 bytes.
		File taskDir = new File(dir, "." + com.tencent.common.utils.Md5Utils.getMD5(url));
		taskDir.mkdirs();
		RandomAccessFile part = new RandomAccessFile(new File(taskDir, LinearItemState.DATA_FILE), "rw");
		part.write(video, 0, 40000);
		part.close();
		CacheConfig config = new CacheConfig();
		config.url = url;
		config.type = 0;
		config.size = video.length;
		config.save(new File(taskDir, LinearItemState.CONFIG_FILE));

		CacheTask task = cache(manager, 0, url, new Owner(), null);
		// Exactly one request, resuming at the byte where the file on disk ends.
		assertEquals("[bytes=40000-]", ranges.toString());
		assertTrue(task.isSupportResume());
		assertArrayEquals(video, readAll(task));
	}

	@Test
	public void pauseAndResumeWhileTheDownloadWaitsForDataStillCompletes() throws Exception {
		// The first answer sends half the video, then waits; a range request gets the rest.
		final CountDownLatch more = new CountDownLatch(1);
		// Declares the full remaining length, sends the first half, then blocks until more opens.
		// A ranged request gets everything before the wait, and the final write is then empty.
		server.createContext("/slow.mp4", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
			ex.sendResponseHeaders(from > 0 ? 206 : 200, video.length - from);
			OutputStream out = ex.getResponseBody();
			int half = from > 0 ? video.length : video.length / 2;
			out.write(video, from, half - from);
			out.flush();
			try {
				more.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			out.write(video, half, video.length - half);
			out.close();
		});
		CacheTaskManager manager = new CacheTaskManager();
		manager.setCacheDir(tmp.newFolder("cache").getPath());
		Owner owner = new Owner();
		CacheTask task = (CacheTask) manager.createCacheTask(0, base + "/slow.mp4", "title", "vid", new HashMap<String, String>(), owner, null);
		// Polls for up to 800 × 25 ms = 20 s until half the video has arrived.
		for (int i = 0; i < 800 && task.getDownloadedSize() < video.length / 2; i++)
			Thread.sleep(25);
		// Pauses and resumes while the first response is still blocked, then lets the server
		// finish.
		task.pause(false);
		task.resume(false);
		more.countDown();
		assertTrue("the download ends", owner.done.await(20, TimeUnit.SECONDS));
		// The full size must be reached whether the rest came from the first response or from a
		// range request.
		assertEquals(video.length, task.getDownloadedSize());
		assertArrayEquals(video, readAll(task));
	}

	@Test
	public void playlistSegmentsAreCachedAsLocalFilesAndMoveWithTheCache() throws Exception {
		File src = tmp.newFolder("src");
		File dst = tmp.newFolder("dst");
		String url = base + "/list.m3u8";
		CacheTaskManager manager = new CacheTaskManager();
		manager.setCacheDir(src.getPath());
		Owner owner = new Owner();
		ViewPool task = (ViewPool) cache(manager, 1, url, owner, null);
		assertEquals(0, owner.errorCode);
		File taskDir = task.getPlaylistFile().getParentFile();
		String playlist = new String(readAll(task), "UTF-8");
		assertTrue(playlist.startsWith("#EXTM3U"));
		// The cached playlist names absolute local files, 0.ts and 1.ts, in the task folder.
		assertTrue(playlist.contains(new File(taskDir, "0.ts").getPath() + "\n" + "#EXTINF:10,\n" + new File(taskDir, "1.ts").getPath()));
		assertEquals("/seg1.ts-data", new String(Files.readAllBytes(new File(taskDir, "1.ts").toPath()), "UTF-8"));
		assertEquals(taskDir.getPath(), manager.parseM3u8LocalDir(task.getPlaylistFile().getPath()));
		// Two segments of 13 bytes each make 26.
		assertEquals(2 * "/seg0.ts-data".length(), manager.getRealFileSize(task.getPlaylistFile().getPath()));
		manager.stopCacheTask(task, owner);

		// Moving the cache must remove the source folder, forget the URL, and rewrite the
		// playlist's paths to the destination.
		manager.migrateCache(url, src.getPath(), dst.getPath(), 0);
		File moved = new File(dst, taskDir.getName());
		assertFalse(taskDir.exists());
		assertEquals(-1, manager.getCacheType(url));
		String movedList = new String(Files.readAllBytes(new File(moved, ViewPool.PLAYLIST).toPath()), "UTF-8");
		assertTrue(movedList.contains(new File(moved, "0.ts").getPath()));
		assertFalse(movedList.contains(src.getPath()));
	}
}
