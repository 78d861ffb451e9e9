/*
 * Drives the novel shelf through a pull-to-refresh against WUP servers the test starts. The shelf
 * first opens and syncs with one server. The test then starts a second server whose data directory
 * lists two books, and points the app's server config at it, so the pull's request can only reach
 * the second one. It drags the list down, waits for the second book's title, and checks the
 * request count, the cover and the end of the refresh.
 */
package com.tencent.mtt.external.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.HomeFeedsPullJobTest;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Pulling the novel shelf (window 125) down from its top: the shelf shows itself refreshing, syncs
 * with the cloud shelf (stand-in server) and shows the book the cloud shelf gained since.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelShelfPullJobTest {
	/**
	 * Serves the shelf's first sync; the second server is started later in the test, over a
	 * temporary data directory.
	 */
	WupStandInServer server;
	WupStandInServer later;

	@After
	public void stopServers() {
		WupServerManager.setServerConfig("");
		server.stop();
		later.stop();
	}

	@Test
	public void pullingTheShelfDownSyncsItWithTheCloudShelf() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<NovelProxyActivity> shelf = NovelJobsTest.open("qb://ext/novel/shelf?ch=001203");
		NovelContainer container = (NovelContainer) shelf.get().getNovelInterface().getNovelContainer();
		EditableRecyclerView list = NovelJobsTest.find(container, EditableRecyclerView.class);
		// Waits until the first server has received a shelf request and the list has stopped
		// refreshing. The wait is at most 400 rounds of 100 ms of looper time, so a shelf that
		// never syncs ends the wait and the asserts fail instead of hanging.
		for (int i = 0; i < 400 && (server.received("novel/getShelfData").isEmpty() || list.isRefreshing()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the shelf syncs a moment after it shows
			NovelJobsTest.settle(container, 50);
		}
		// the cloud shelf gained a book since, from another device
		File data = Files.createTempDirectory("standin").toFile();
		Files.write(new File(data, "novel.properties").toPath(),
				"shelf.start=2001,2002\nbook.2001.title=湖上笔记\nbook.2002.title=江边小记\n".getBytes(StandardCharsets.UTF_8));
		later = new WupStandInServer(data).start(0);
		// Switched only after the first sync, so the single request counted below comes from the
		// pull.
		WupServerManager.setServerConfig(later.getAddress());
		assertTrue("the shelf does not show it yet", NovelJobsTest.row(list, "江边小记") < 0);

		HomeFeedsPullJobTest.drag(list, list.getWidth() / 2, 10, 400);
		// Checked straight after the drag and before the looper runs, so the drag itself must set
		// the refreshing state.
		assertTrue("the shelf shows itself refreshing", list.isRefreshing());
		for (int i = 0; i < 400 && NovelJobsTest.row(list, "江边小记") < 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			NovelJobsTest.settle(container, 50);
		}
		// Exactly one request: the pull must not sync twice.
		assertEquals("the shelf went up once", 1, later.received("novel/getShelfData").size());
		assertTrue("the cloud shelf's new book shows", NovelJobsTest.row(list, "江边小记") >= 0);
		// row gives the child index of the row holding the title, and a negative number when no
		// row shows it.
		ImageView cover = NovelJobsTest.find(list.getChildAt(NovelJobsTest.row(list, "江边小记")), ImageView.class);
		assertTrue("in the shelf's covers mode it shows a plain cover, having no picture", cover.isShown() && cover.getHeight() > 0 && cover.getDrawable() instanceof ColorDrawable);
		assertFalse("the refresh is over", list.isRefreshing());
	}
}
