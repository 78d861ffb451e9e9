package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.webapp.X5JsInterface;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The download JS API from the start: a page of a host the server allows starts a download
 * through x5mtt.exec("qb.download", "startDownloadAndInstall"); a page of another host cannot.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJsApiJobTest {
	/**
	 * Set only once startup returns; tearDown stops it if it is not null.
	 */
	private WupStandInServer server;

	/** Starts the browser on Wi-Fi with a server that allows the APIs and downloads to apps.example. */
	static ActivityController<MainActivity> startAllowingAppsExample(WupStandInServer[] server) throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		for (File f : new File(WupStandInServer.DEFAULT_DATA_DIR).listFiles()) {
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// Both type.1 and type.3 lines name apps.example; the copy is changed, not the default
		// data directory.
		Files.write(new File(data, "domains.properties").toPath(), "type.1=apps.example\ntype.3=apps.example\n".getBytes(), StandardOpenOption.APPEND);
		server[0] = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server[0].getAddress());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on a paid network it would ask first
		// Registers 100000 for each block count at the download root, so space queries there
		// return non-zero values.
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Polls every 100 ms for up to about 30 seconds until the host is in the domain white
		// list; it gives up without failing.
		for (int i = 0; i < 300 && !WupConfigManager.getInstance().getDomainWhiteList().contains("apps.example"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return main;
	}

	/**
	 * Like the account test's open, but returns the interface registered as x5mtt.
	 */
	static X5JsInterface open(ActivityController<MainActivity> main, String url) {
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		ShadowLooper.idleMainLooper();
		WebView web = TabWindowManager.getInstance().getCurrentWindow().getX5WebView().getRealWebView().getSystemWebView();
		return (X5JsInterface) Shadows.shadowOf(web).getJavascriptInterface("x5mtt");
	}

	/**
	 * Polls every 100 ms for up to about 30 seconds, then looks once more, so it returns null if
	 * no task for the URL ever appears.
	 */
	static Object waitForTask(String url) throws InterruptedException {
		for (int i = 0; i < 300 && DownloadProvider.findTaskByUrl(url) == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return DownloadProvider.findTaskByUrl(url);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	@Test
	public void allowedPageStartsADownload() throws Exception {
		WupStandInServer[] started = new WupStandInServer[1];
		ActivityController<MainActivity> main = startAllowingAppsExample(started);
		server = started[0];
		String other = "http://127.0.0.1:9/other.apk";
		// The other host's request is sent first and checked for a task only after the wait for
		// the allowed page's task.
		open(main, "http://other.example/b.html").exec("qb.download", "startDownloadAndInstall", "cb",
				"{\"url\":\"" + other + "\",\"filename\":\"other.apk\",\"needdialog\":\"false\"}");
		String app = "http://127.0.0.1:9/app.apk";
		open(main, "http://www.apps.example/a.html").exec("qb.download", "startDownloadAndInstall", "cb",
				"{\"url\":\"" + app + "\",\"filename\":\"app.apk\",\"needdialog\":\"false\"}");
		assertNotNull("the allowed page's download is a task", waitForTask(app));
		assertNull("another host's page starts none", DownloadProvider.findTaskByUrl(other));

		String noSize = "http://127.0.0.1:9/nosize.apk";
		// Here the filesize field is present but empty; the download is still expected to become a
		// task.
		open(main, "http://www.apps.example/a.html").exec("qb.download", "startDownloadAndInstall", "cb",
				"{\"url\":\"" + noSize + "\",\"filename\":\"nosize.apk\",\"filesize\":\"\",\"needdialog\":\"false\"}");
		assertNotNull("a page that leaves the size empty starts its download too", waitForTask(noSize));
	}
}
