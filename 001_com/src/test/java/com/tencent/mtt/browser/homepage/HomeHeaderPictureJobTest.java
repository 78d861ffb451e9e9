package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.homepage.view.HomepageContainerView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The header's picture from the start: the boot's business batch brings an activity that is
 * online (status 1), and its picture lies behind the header instead of the weather's. In a class
 * of its own, as the boot asks for the activity once in a process.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHeaderPictureJobTest {
	WupStandInServer server;

	@After
	public void tearDown() {
		HomeJobsTest.stopServer(server);
	}

	@Test
	public void anOnlineActivitysPictureShowsBehindTheHeader() throws Exception {
		server = HomeTopOpJobTest.serverWithHome("\ntop.status=1\n");
		Robolectric.buildActivity(MainActivity.class).setup();

		final HomepageContainerView container = HomeJobsTest.find(HomeJobsTest.window().getView(), HomepageContainerView.class);
		final Bitmap shown = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		HomeJobsTest.waitFor(() -> {
			shown.eraseColor(0);
			container.draw(new Canvas(shown));
			return shadowOf(shown).getDescription().contains("top.png");
		});
		assertTrue("the activity's picture lies behind the header", shadowOf(shown).getDescription().contains("top.png"));
	}
}
