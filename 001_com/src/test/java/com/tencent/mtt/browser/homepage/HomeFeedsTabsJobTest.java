/*
 * Checks that a new tab list from the server is stored at startup and shown by the feeds page. A
 * WupStandInServer reads a properties file of version 2 with five tabs, and after MainActivity
 * starts the test waits until TabCacheStore reports version 2 and the feeds file exists. A
 * download bubble is shown over the home, the feeds page is opened, and the bubble must have left
 * the layout. The test then checks the stored version and file, the visible tab titles and their
 * fit, the vertical order of title bar, pages, tabs and toolbar, and that tapping the fifth tab
 * names it in the title bar.
 */
package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.data.TabCacheStore;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;
import com.tencent.mtt.browser.homepage.view.feed.FeedContainer;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.novelbar.NovelTitleBar;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPageTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The feeds tab-update check of the start: the server's tab list of a new version is stored, and
 * the feeds page opened afterwards shows its tabs. In a class of its own, as the check is sent once, at
 * the start of the process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, at the start command's size
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedsTabsJobTest {
	WupStandInServer server;

	@After
	public void tearDown() {
		HomeJobsTest.stopServer(server);
	}

	@Test
	public void aNewTabListOfTheServerIsStoredAndTheFeedsPageShowsIt() throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		// Each tabs.N line holds a number and a title separated by a bar; the fifth, City news, is
		// the title the later checks search for.
		Files.write(new File(data, "home.properties").toPath(),
				"tabs.version=2\ntabs.1=1|趣发现\ntabs.2=3|看热点\ntabs.3=2|微信热文\ntabs.4=5|小说书架\ntabs.5=6|City news\n".getBytes(StandardCharsets.UTF_8));
		server = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		Robolectric.buildActivity(MainActivity.class).setup();
		// The later assertions read both the stored version and the feeds file, so the wait holds
		// until both are in place.
		HomeJobsTest.waitFor(() -> "2".equals(TabCacheStore.getInstance().getVersion()) && FeedsDataStore.feedsFile().isFile());
		ViewGroup root = TabWindowManager.getInstance().getRootLayout();
		// The root's children are noted before the bubble is shown, so a child present afterwards
		// but not before is taken as the bubble; if several appear, the last one wins.
		ArrayList<View> before = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) before.add(root.getChildAt(i));
		FileListManager.getInstance().showDownloadBubble("A tip over the page");
		View tip = null;
		for (int i = 0; i < root.getChildCount(); i++) if (!before.contains(root.getChildAt(i))) tip = root.getChildAt(i);
		new OpenRequest("qb://ext/feeds").open();
		ShadowLooper.idleMainLooper();
		// tip is still null when showDownloadBubble added no child to the root, which also fails
		// this assertion.
		assertTrue("the tip over the home goes with the page, so it lies over no tab", tip != null && tip.getParent() == null);
		final View page = HomeJobsTest.window().getView();
		HomeJobsTest.waitFor(() -> HomeJobsTest.texts(page).contains("City news"));
		assertEquals("the new version is kept", "2", TabCacheStore.getInstance().getVersion());
		assertTrue("the tab list is stored", new String(Files.readAllBytes(FeedsDataStore.feedsFile().toPath()), StandardCharsets.UTF_8).contains("City news"));
		assertTrue("the feeds page shows the server's new tab", HomeJobsTest.texts(page).contains("City news"));
		QBPageTab tabs = HomeJobsTest.find(page, QBPageTab.class);
		ArrayList<TextView> titles = new ArrayList<TextView>();
		HomeJobsTest.findAll(tabs, TextView.class, titles);
		boolean whole = true;
		// A title fits when its measured text width is within its view's width and shownWhole
		// finds it inside the tab strip; once one title fails, whole stays false.
		for (TextView t : titles)
			whole &= t.getPaint().measureText(t.getText().toString()) <= t.getWidth() && HomeJobsTest.shownWhole(t, tabs);
		// Positions are taken in window coordinates so views in different containers compare: the
		// pages' top must be at or below the title bar's bottom, and the tabs' bottom at or above
		// the toolbar's top.
		int[] tabsAt = new int[2], pagesAt = new int[2], toolbarAt = new int[2];
		tabs.getLocationInWindow(tabsAt);
		HomeJobsTest.find(page, FeedContainer.class).getLocationInWindow(pagesAt);
		HomeJobsTest.find(TabWindowManager.getInstance().getRootLayout(), BrowserToolBar.class).getLocationInWindow(toolbarAt);
		assertTrue("the list starts under the title bar, the tabs show whole above the toolbar", whole
				&& pagesAt[1] >= HomeJobsTest.find(page, NovelTitleBar.class).getBottom() && tabsAt[1] + tabs.getHeight() <= toolbarAt[1]);
		// The search climbs from the label to its nearest ancestor with a click listener, which is
		// the view that takes the tap.
		View city = HomeJobsTest.textView(tabs, "City news");
		while (!city.hasOnClickListeners()) city = (View) city.getParent();
		city.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("a tap on the server's fifth tab names it in the title bar", HomeJobsTest.texts(HomeJobsTest.find(page, NovelTitleBar.class)).contains("City news"));
	}
}
