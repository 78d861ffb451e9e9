/*
 * Checks a pull-to-refresh on the home feeds list. A first WupStandInServer serves the start's
 * feeds, then a second one, built from a written properties file holding one new story, becomes
 * the app's server. drag sends a touch gesture down from the list's top, after which the list must
 * report refreshing. The second server must then have logged a single 1:1 request, the new story
 * must show first, and the refresh must be over. tearDown stops the second server and passes the
 * first to HomeJobsTest.stopServer.
 */
package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsContentView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Pulling the home feeds list down from its top: the list shows itself refreshing, asks the server
 * for the tab's first page again (a refresh, not a next page) and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsPullJobTest {
	WupStandInServer server;
	WupStandInServer later;

	/** A finger's drag through the view from (x, y) down by dy, in steps. */
	public static void drag(View view, int x, int y, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten MOVE events 20 ms apart cover dy in even tenths; with dy 400 the finger passes y+40,
		// y+80 and so on up to y+400, a gradual pull rather than a jump.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		// The UP event comes at 250 ms, after the last move at 200 ms, at the final position.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@After
	public void tearDown() {
		// Only server goes through stopServer, which also resets the address and releases the
		// feeds database; later just needs stopping.
		later.stop();
		HomeJobsTest.stopServer(server);
	}

	@Test
	public void pullingTheFeedsListDownShowsTheTabsNewFirstPage() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		Robolectric.buildActivity(MainActivity.class).setup();
		final View home = HomeJobsTest.window().getView();
		// The first server's last story must show before the address is switched, so the start's
		// requests all went to the first server.
		HomeJobsTest.waitFor(() -> HomeJobsTest.texts(home).contains("Local library adds night hours"));
		// the server has news since
		File data = Files.createTempDirectory("standin").toFile();
		Files.write(new File(data, "home.properties").toPath(), ("feeds.pageSize=3\n"
				+ "feeds.1.1=7|Harbour ferry adds a night run|http://news.example/1/9\n").getBytes());
		later = new WupStandInServer(data).start(0);
		// From here on the app's requests reach the second server, whose received log therefore
		// holds only what the pull asks for.
		WupServerManager.setServerConfig(later.getAddress());

		final FeedsContentView list = HomeJobsTest.find(home, FeedsContentView.class);
		// The gesture starts 10 px below the list's top, halfway across, and pulls 400 px down.
		drag(list, list.getWidth() / 2, 10, 400);
		// Checked straight after the gesture, before waitFor runs the looper and lets the reply
		// end the refresh.
		assertTrue("the list shows itself refreshing", list.isRefreshing());
		HomeJobsTest.waitFor(() -> HomeJobsTest.texts(list).contains("Harbour ferry adds a night run"));
		assertEquals("one refresh of the home tab, no next page", Arrays.<Object>asList("1:1"),
				later.received("FeedsHomepage/getFeedsTabLists"));
		assertEquals("the new story shows first", "Harbour ferry adds a night run", list.getFeedsAdapter().getFeedAt(0).title);
		assertFalse("the refresh is over", list.isRefreshing());
	}
}
