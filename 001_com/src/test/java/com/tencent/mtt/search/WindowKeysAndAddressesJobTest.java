/*
 * Runs the real MainActivity under Robolectric against a local WupStandInServer, and each test
 * begins with PAGE loaded in the current tab window. Tests act through key events, the search
 * panel or intents handed to the running activity. They read the outcome from three places: the
 * current window's URL, the decor view's SearchPanel and the application's queue of started
 * activities. The server address and the database are set up in setUp and undone in tearDown, so
 * the next test begins afresh.
 */
package com.tencent.mtt.search;

import static com.tencent.mtt.browser.homepage.HomeJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;
import com.tencent.mtt.search.panel.SearchPanel;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Keys and addresses in the browser window, from the start, over a page that back would leave: back
 * with the main menu or the search panel open closes that and nothing else; an address typed into
 * the search panel or sent by another app takes a page link's way (a bare address loads as http://,
 * a novel address opens the novel window (125), the scanner's address the scanner).
 */
@RunWith(RobolectricTestRunner.class)
public class WindowKeysAndAddressesJobTest {
	static final String PAGE = "http://page.example/a.html";
	WupStandInServer server;
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port; the browser is pointed at the address it then
		// reports, so setServerConfig must come after start.
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The looper is idled here and again after opening PAGE, so the page is in the current
		// window before any test reads url().
		ShadowLooper.idleMainLooper();
		new OpenRequest(PAGE).setRequestType(1).open();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		// Undoes the server setting of setUp before stopping the server, and closes the database
		// so the next test opens its own.
		WupServerManager.setServerConfig("");
		server.stop();
		BrowserDatabase.close(true);
	}

	static String url() {
		return TabWindowManager.getInstance().getCurrentWindow().getUrl();
	}

	View decor() {
		return controller.get().getWindow().getDecorView();
	}

	void back() throws InterruptedException {
		// Sends a whole press, down then up, as a device would, then waits through the shared
		// settle step so the effects of back are in place before the test asserts.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		SearchJobsTest.settle();
	}

	SearchPanel openPanel() throws InterruptedException {
		// onSearchRequested must report that it handled the request; the panel is then looked up
		// in the decor view, where a later test also checks its absence.
		assertTrue(controller.get().onSearchRequested());
		SearchJobsTest.settle();
		return find(decor(), SearchPanel.class);
	}

	@Test
	public void backWithTheMenuOpenClosesTheMenuOnly() throws Exception {
		// Clicks the toolbar's view with id 104, which the next assertion expects to have opened
		// the main menu.
		find(TabWindowManager.getInstance().getRootLayout(), BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(BrowserMenu.isShowing());
		back();
		assertFalse("back closes the menu", BrowserMenu.isShowing());
		assertEquals("the page stays", PAGE, url());
		assertFalse("the browser stays", controller.get().isFinishing());
	}

	@Test
	public void backWithTheSearchPanelOpenClosesThePanelOnly() throws Exception {
		assertNotNull(openPanel());
		back();
		assertNull("back closes the panel", find(decor(), SearchPanel.class));
		assertEquals("the page stays", PAGE, url());
		assertFalse("the browser stays", controller.get().isFinishing());
	}

	@Test
	public void typedAndSentAddressesTakeTheWayOfAPagesLink() throws Exception {
		SearchPanel panel = openPanel();
		SearchJobsTest.type(panel, "fern.test/leaf?q=1");
		SearchJobsTest.go(panel);
		assertEquals("a bare address loads as a web address", "http://fern.test/leaf?q=1", url());

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Emptying the queue first means the next getNextStartedActivity returns the activity the
		// intent below started, and nothing older.
		app.clearNextStartedActivities();
		// newIntent hands the ACTION_VIEW intent to the running activity, the way a link from
		// another app arrives.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://ext/novel/shelf?ch=001203")));
		SearchJobsTest.settle();
		Intent started = app.getNextStartedActivity();
		assertNotNull("another app's novel address opens a window", started);
		assertEquals("the novel window", NovelProxyActivity.class.getName(), started.getComponent().getClassName());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://ext/qrcode")));
		SearchJobsTest.settle();
		started = app.getNextStartedActivity();
		assertNotNull("the scanner's address opens it", started);
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		assertFalse("no window is left on the address as a blank page", url().startsWith("qb://ext/"));
	}
}
