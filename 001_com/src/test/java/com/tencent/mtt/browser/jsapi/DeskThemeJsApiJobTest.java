package com.tencent.mtt.browser.jsapi;

import static com.tencent.mtt.browser.jsapi.DownloadJsApiJobTest.open;
import static com.tencent.mtt.browser.jsapi.DownloadJsApiJobTest.startAllowingAppsExample;
import static com.tencent.mtt.browser.jsapi.DownloadJsApiJobTest.waitForTask;
import static org.junit.Assert.assertNotNull;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The desktop theme JS API from the start: a theme page of an allowed host asks to apply a theme
 * through x5mtt.exec("qb.desktheme", "applyDeskTheme"); the launcher it needs and the theme download.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskThemeJsApiJobTest {
	@Test
	public void themePageDownloadsTheLauncherAndTheTheme() throws Exception {
		WupStandInServer[] server = new WupStandInServer[1];
		try {
			ActivityController<MainActivity> main = startAllowingAppsExample(server);
			open(main, "http://www.apps.example/themes.html").exec("qb.desktheme", "applyDeskTheme", "cb",
					"{\"app_package_name\":\"com.tencent.qlauncher.lite\",\"app_download_url\":\"http://apps.example/launcher.apk\","
					+ "\"theme_package_name\":\"theme.blue\",\"theme_download_url\":\"http://apps.example/blue.zip\",\"download_onwifi\":\"false\"}");
			assertNotNull("the launcher the theme needs downloads", waitForTask("http://apps.example/launcher.apk"));
			assertNotNull("the theme downloads", waitForTask("http://apps.example/blue.zip"));
		} finally {
			server[0].stop();
		}
	}
}
