/*
 * Serves a real apk over a local HTTP server, downloads it, then sends a package-added broadcast
 * for its package. It waits for the task to be found by package name, then for it to be marked
 * installed, and finally checks the file and the row text in the download list opened from the
 * menu. The server is stopped in finally, whatever the outcome.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.account.AccountJobsTest;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A downloaded .apk is read for its package; once the system reports that package added, the task
 * is marked installed (its file kept, as the delete-after-install setting is off) and its row in
 * the download list says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadApkInstalledJobTest {

	@Test
	public void anApkWhosePackageIsAddedIsShownInstalled() throws Exception {
		// a real package to serve: the app's own resource package (manifest of com.tencent.mttkankan)
		Properties config = new Properties();
		// Robolectric's test config names the app's resource apk, which gives the test a real
		// package to serve.
		config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		final byte[] apk = Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Any path gets the whole apk, with a content length equal to its size.
				ex.sendResponseHeaders(200, apk.length);
				OutputStream out = ex.getResponseBody();
				out.write(apk);
				out.close();
			}
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/game.apk";
			DownloadListJobsTest.startDownload(url, "application/vnd.android.package-archive");
			DownloadTask2 task = DownloadListJobsTest.waitForStatus(url, 3);
			File file = new File(task.getFileFolderPath(), task.getFileName());
			// Waits until a task can be found by this package name, which means the downloaded apk
			// has been read for its package.
			for (int i = 0; i < 300 && DownloadProvider.getTaskByPackageName("com.tencent.mttkankan") == null; i++) DownloadJobsTest.idle(1);
			assertTrue(file.exists());
			// The package: URI carries the package name that ties the broadcast to the task found
			// above.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mttkankan")));
			for (int i = 0; i < 300 && !DownloadProvider.getTaskByUrl(url).isInstalled(); i++) DownloadJobsTest.idle(1);
			assertTrue("the task knows its package is installed", DownloadProvider.getTaskByUrl(url).isInstalled());
			assertTrue("the file is kept (the delete-after-install setting is off)", file.exists());
			android.view.View list = BookmarkJobsTest.openFromMenu(105).getWindow().getDecorView();
			DownloadJobsTest.idle(5);
			String installed = RuntimeEnvironment.getApplication().getString(com.tencent.mttkankan.R.string.download_install);
			// The row must show "V", the task's version name, a space and the installed string.
			assertTrue("its row says so", AccountJobsTest.texts(list).contains("V" + task.getVersionName() + " " + installed));
		} finally {
			http.stop(0);
		}
	}
}
