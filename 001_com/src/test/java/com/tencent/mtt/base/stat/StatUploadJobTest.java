package com.tencent.mtt.base.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MTT.STCommonAppInfo;
import MTT.STStat;

import android.content.Intent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The boot's statistics upload goes on with the slot numbering the last run saved. After it, the
 * events recorded next (here a feeds image failure whose report names no tab, as the feeds views
 * send it) go with the next upload the program triggers: the screen going off sends the current
 * slot after five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadJobTest {

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertTrue("not done: " + what, done.call());
	}

	static boolean recorded() {
		StatDataStore store = StatDataStore.getInstance();
		synchronized (store) {
			for (CommStatData d : store.getCurrent().commStats.values()) {
				if ("4321".equals(d.params.get("B57"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void eventsAfterTheBootUploadGoWithTheNextUpload() throws Exception {
		final WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		try {
			AppSettings.getInstance().putInt("key_stat_current_slot", 7); // a previous run's slots end at 7
			ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
			waitFor("boot upload", () -> server.received("stat/stat").size() == 1);
			assertEquals("the slot numbering goes on from the last run", 7, ((STStat) server.received("stat/stat").get(0)).slot);

			FeedsReportManager.getInstance().reportRequestError(4321L, null, 1, null, false, new IOException("no image"));
			waitFor("event recorded", () -> recorded());
			activity.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			ShadowLooper.idleMainLooper();
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

			waitFor("second upload", () -> server.received("stat/stat").size() == 2);
			STStat next = (STStat) server.received("stat/stat").get(1);
			boolean carried = false;
			for (STCommonAppInfo info : next.commonAppInfos) {
				carried |= "MTT_FEEDS_QCUP".equals(info.business) && "4321".equals(info.values.get("B57"))
						&& "".equals(info.values.get("B51"));
			}
			assertTrue("the event is in the next upload", carried);
		} finally {
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}
}
