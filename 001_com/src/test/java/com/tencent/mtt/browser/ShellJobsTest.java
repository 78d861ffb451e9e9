/*
 * Each test starts MainActivity with setup(), idles the main looper, and then trims the singleton
 * TabWindowManager back to one tab with the tab switcher hidden, because those singletons keep
 * their state across tests in the same JVM. Small helpers wrap the repeated steps: open sends an
 * OpenRequest and idles, clickToolbar clicks a view inside the BrowserToolBar, menuItem opens the
 * menu and clicks one item, and key sends a key press. Assertions read tab state from
 * TabWindowManager, settings from BootSettings and AppSettings, and started activities and dialogs
 * from Robolectric's shadows. Page callbacks are driven by calling the shadow WebView's client
 * directly.
 */
package com.tencent.mtt.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.BrowserService;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.stat.StatServiceStub;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.account.service.AccountBinder;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.x5.x5webview.HttpAuthDialog;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.multiwindow.view.MultiWindowSimpleItem;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The browser shell's jobs from the start (MttApplication, MainActivity): opening addresses in
 * tabs, the tab switcher, the bottom toolbar, the main menu, night mode, page callbacks and
 * special addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	/**
	 * Rebuilt in start() before every test.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * The shared singleton, read again after each start.
	 */
	private TabWindowManager twm;

	/**
	 * Collects every view of the given type in pre-order (the view first, then each child's
	 * subtree in child index order), so the order in out follows that walk.
	 */
	static <T extends View> void findAll(View v, Class<T> type, ArrayList<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				findAll(g.getChildAt(i), type, out);
			}
		}
	}

	/**
	 * The first match in findAll's order, or null if there is none; the whole tree is still walked
	 * after a match.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		ArrayList<T> out = new ArrayList<T>();
		findAll(v, type, out);
		return out.isEmpty() ? null : out.get(0);
	}

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		twm = TabWindowManager.getInstance();
		// The browser's singletons outlive a test in this JVM: each test begins with one tab.
		WindowController.getInstance().hide();
		// Each round closes the tab at the last index, so tab 0 survives once the count reaches
		// one.
		while (twm.getWindowCount() > 1) {
			twm.closeWindowById(twm.getWindows().get(twm.getWindowCount() - 1).getWindowId());
		}
	}

	/**
	 * As the tests use it, type 1 loads into the current tab, 2 opens a new tab and brings it to
	 * the front, and 15 adds a tab behind the current one.
	 */
	private void open(String url, int requestType) {
		new OpenRequest(url).setRequestType(requestType).open();
		ShadowLooper.idleMainLooper();
	}

	private void clickToolbar(int id) {
		// Searches from the root layout and clicks the first BrowserToolBar's child with this id,
		// then idles so handlers posted by the click have run.
		find(twm.getRootLayout(), BrowserToolBar.class).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensAddressInCurrentNewAndBackgroundTab() {
		open("http://page.example/current.html", 1);
		MainFrame first = twm.getCurrentWindow();
		assertEquals(1, twm.getWindowCount());
		assertEquals("http://page.example/current.html", first.getUrl());

		open("http://page.example/new.html", 2);
		assertEquals(2, twm.getWindowCount());
		assertNotSame(first, twm.getCurrentWindow());
		assertEquals("http://page.example/new.html", twm.getCurrentWindow().getUrl());
		// The new tab's view must be attached directly to the tab container.
		assertSame(twm.getTabContainer(), twm.getCurrentWindow().getView().getParent());

		MainFrame front = twm.getCurrentWindow();
		open("http://page.example/back.html", 15);
		assertEquals(3, twm.getWindowCount());
		assertSame("a background tab leaves the current one in front", front, twm.getCurrentWindow());
		// The background tab is appended after the two existing ones, at index 2.
		assertEquals("http://page.example/back.html", twm.getWindows().get(2).getUrl());
	}

	@Test
	public void toolbarTabsButtonShowsSwitcherWhichSwitchesAndClosesTabs() {
		open("http://page.example/one.html", 1);
		MainFrame one = twm.getCurrentWindow();
		open("http://page.example/two.html", 2);

		// Button 103 opens the switcher, as the next assertion shows.
		clickToolbar(103);
		assertTrue("the tabs button shows the switcher", WindowController.isShowing());
		ArrayList<MultiWindowSimpleItem> rows = new ArrayList<MultiWindowSimpleItem>();
		findAll(twm.getRootLayout(), MultiWindowSimpleItem.class, rows);
		assertEquals("one row a tab", 2, rows.size());
		// Compares window coordinates: the second row's bottom may not go below the toolbar's top.
		assertTrue("the rows lie above the toolbar", bottom(rows.get(1)) <= top(find(twm.getRootLayout(), BrowserToolBar.class)));

		rows.get(0).performClick();
		ShadowLooper.idleMainLooper();
		assertSame("the row picked is now the current tab", one, twm.getCurrentWindow());
		assertFalse(WindowController.isShowing());

		clickToolbar(103);
		rows.clear();
		findAll(twm.getRootLayout(), MultiWindowSimpleItem.class, rows);
		// Row 0 is now the first tab again, so closing it leaves only the tab holding two.html.
		rows.get(0).closeButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, twm.getWindowCount());
		assertEquals("the neighbour becomes current", "http://page.example/two.html", twm.getCurrentWindow().getUrl());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse("back closes the switcher", WindowController.isShowing());
	}

	@Test
	public void tabsMoveAndStopAtTwelve() {
		open("http://page.example/0.html", 1);
		// Eleven new tabs after the first load make twelve; the next request below is refused.
		for (int i = 1; i < 12; i++) {
			open("http://page.example/" + i + ".html", 2);
		}
		assertEquals(12, twm.getWindowCount());
		open("http://page.example/13.html", 2);
		assertEquals("the twelfth tab is the last", 12, twm.getWindowCount());
		// The tip is posted, so it is read only after idling.
		ShadowLooper.idleMainLooper();
		assertEquals("a tip says so", controller.get().getString(com.tencent.mttkankan.R.string.reach_max_window_size),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		MainFrame current = twm.getCurrentWindow();
		// Moving to index 0 must move the current tab itself, not switch to another tab.
		com.tencent.mtt.browser.engine.BrowserEngine2.getInstance().postTabIndex(0);
		ShadowLooper.idleMainLooper();
		assertSame("the current tab moved to the front", current, twm.getWindows().get(0));
	}

	/**
	 * The y of the view's top-left corner in its window, from the second slot of
	 * getLocationInWindow; it needs a view that has been laid out.
	 */
	private static int top(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1];
	}

	/**
	 * Adds the laid-out height; for a view at y 40 with height 100 this gives 140.
	 */
	private static int bottom(View v) {
		return top(v) + v.getHeight();
	}

	/**
	 * A down event followed by an up event makes one key press; the idle lets handlers posted by
	 * the press run.
	 */
	private void key(int code) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backKeyGoesBackInThePage() {
		open("http://page.example/a.html", 1);
		key(KeyEvent.KEYCODE_BACK);
		// With only one page in the tab, back shows home rather than finishing the activity.
		assertTrue("back from the first page goes home", twm.getCurrentWindow().isHomeShowing());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void toolbarBackForwardHomeAndMenu() {
		open("http://page.example/a.html", 1);
		MainFrame w = twm.getCurrentWindow();
		// As the assertions show, 100 is back, 101 forward, 102 home and 104 the menu.
		clickToolbar(100);
		assertTrue("back from the first page goes home", w.isHomeShowing());
		clickToolbar(101);
		assertEquals("forward returns to the page", "http://page.example/a.html", w.getUrl());
		assertFalse(w.isHomeShowing());
		clickToolbar(102);
		assertTrue(w.isHomeShowing());

		// The bubble is shown before the menu so the loop below can check that it does not end up
		// over the menu.
		com.tencent.mtt.browser.layer.FileListManager.getInstance().showDownloadBubble("A tip over the page");
		clickToolbar(104);
		assertTrue("the menu button shows the menu", BrowserMenu.isShowing());
		BrowserMenuView menu = find(twm.getRootLayout(), BrowserMenuView.class);
		assertNotNull(menu);
		// The panel is the parent of item 100; avatar 116 must straddle its top edge, with the
		// avatar's top above it and its bottom below it.
		View panel = (View) menu.findViewById(100).getParent();
		assertTrue("the avatar sits on the panel's top edge", top(menu.findViewById(116)) < top(panel) && top(panel) < bottom(menu.findViewById(116)));
		// Children after the menu in the root layout are drawn over it, so each one must be the
		// bottom bar or a FullscreenButton.
		for (int i = twm.getRootLayout().indexOfChild(menu) + 1; i < twm.getRootLayout().getChildCount(); i++)
			assertTrue("no tip lies over the menu, only the bars", twm.getRootLayout().getChildAt(i) == twm.getBottomBar()
					|| twm.getRootLayout().getChildAt(i) instanceof com.tencent.mtt.browser.layer.FullscreenButton);
	}

	/**
	 * Opens the menu, clicks the item with this id, idles, asserts the menu has closed, and
	 * returns the next activity the main activity started, or null if it started none.
	 */
	private Intent menuItem(int id) {
		clickToolbar(104);
		BrowserMenuView menu = find(twm.getRootLayout(), BrowserMenuView.class);
		View item = menu.findViewById(id);
		assertNotNull("menu item " + id, item);
		item.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse("an item closes the menu", BrowserMenu.isShowing());
		return Shadows.shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirWindows() {
		open("http://page.example/a.html", 1);
		// Pairs of menu item id and the EXTRA_WINDOW_ID the started intent must carry; item 116,
		// for example, must open window 134.
		int[][] items = {{100, 101}, {101, 135}, {104, 104}, {105, 102}, {116, 134}};
		for (int[] item : items) {
			Intent started = menuItem(item[0]);
			assertNotNull("item " + item[0] + " opens a window", started);
			assertEquals("item " + item[0], item[1], started.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		}
	}

	@Test
	public void closingAWindowClosesOnlyItsOwnDialogs() {
		open("http://page.example/a.html", 1);
		android.app.Activity window = Robolectric.buildActivity(
				com.tencent.mtt.base.functionwindow.MttFunctionActivity.class, menuItem(104)).setup().get();
		com.tencent.mtt.base.ui.dialog.base.BaseDialog own = new com.tencent.mtt.base.ui.dialog.base.BaseDialog(window);
		com.tencent.mtt.base.ui.dialog.base.BaseDialog other = new com.tencent.mtt.base.ui.dialog.base.BaseDialog(controller.get());
		own.show();
		other.show();
		// Closing window 104 must dismiss only the dialog built on that window's activity.
		twm.closeWindowById(104);
		assertFalse("the closed window's dialog closes", own.isShowing());
		assertTrue("the main window's dialog stays", other.isShowing());
		// Dismissed here so the dialog is not left showing after the test.
		other.dismiss();
	}

	@Test
	public void menuSwitchesNightModeImagesIncognitoFullscreenAndRotationLock() throws Exception {
		open("http://page.example/a.html", 1);
		// Day mode is forced first so that the item switches from day to night; it is forced again
		// afterwards.
		twm.switchNightMode(false);
		menuItem(108);
		assertEquals("the night item switches to the night skin", "night_mode", BootSettings.getInstance().getSkin());
		twm.switchNightMode(false);

		assertTrue(AppSettings.getInstance().isLoadImageEnabled());
		menuItem(109);
		// View 1 of the dialog the item opens is the choice that stops images; the second press
		// below turns them back on without any dialog click.
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		assertFalse("the no-image item, then 'no images', stops images", AppSettings.getInstance().isLoadImageEnabled());
		menuItem(109);
		assertTrue(AppSettings.getInstance().isLoadImageEnabled());

		// The flag is read, expected to flip, and flipped back by the second press; the key is
		// spelled as the settings store it.
		boolean incognito = AppSettings.getInstance().getBoolean2("key_incongnito", false);
		menuItem(111);
		assertEquals(!incognito, AppSettings.getInstance().getBoolean2("key_incongnito", false));
		menuItem(111);

		// Full screen must flip both the stored setting and the window's FLAG_FULLSCREEN bit.
		boolean full = BootSettings.getInstance().isHideBottom();
		menuItem(110);
		assertEquals(!full, BootSettings.getInstance().isHideBottom());
		assertEquals("the status bar goes with it", !full, (controller.get().getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View leave = find(twm.getRootLayout(), com.tencent.mtt.browser.layer.FullscreenButton.class);
		assertTrue("full screen shows the button that leaves it", leave.isShown());
		// A down event followed by an up event at (1, 1) makes a tap on the button.
		leave.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		leave.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse("a tap on it leaves full screen", BootSettings.getInstance().isHideBottom() || leave.isShown());

		menuItem(117); // the start locks the screen in portrait
		// The first press gives rotate 1 with an unspecified orientation, the second gives 2 with
		// sensor portrait.
		assertEquals("the rotation lock item frees the rotation", 1, BootSettings.getInstance().getRotate());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		menuItem(117);
		assertEquals("and locks it in the portrait the screen is in", 2, BootSettings.getInstance().getRotate());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, orientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT));
	}

	/** The orientation the activity asks for, once it is the one expected (its manager sets it on a thread of its own). */
	private int orientation(int expected) throws InterruptedException {
		// Polls up to 300 times with 100 ms sleeps (about 30 s), idling the looper each round and
		// stopping early on a match; the value is returned either way, so a timeout shows up as
		// the actual orientation in the assert.
		for (int i = 0; i < 300 && controller.get().getRequestedOrientation() != expected; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return controller.get().getRequestedOrientation();
	}

	@Test
	public void nightModeSwitchAppliesNightSkin() {
		// True must select the night_mode skin and false must restore lsjd.
		twm.switchNightMode(true);
		assertEquals("night_mode", BootSettings.getInstance().getSkin());
		twm.switchNightMode(false);
		assertEquals("lsjd", BootSettings.getInstance().getSkin());
	}

	private android.webkit.WebView pageView() {
		// The first WebView in pre-order inside the current tab's view.
		return find(twm.getCurrentWindow().getView(), android.webkit.WebView.class);
	}

	@Test
	public void pageCallbacksShowErrorsAndAskForLoginAndTrust() {
		open("http://page.example/visited.html", 1);
		android.webkit.WebView web = pageView();
		android.webkit.WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// The page is started and finished before the error arrives.
		client.onPageStarted(web, "http://page.example/visited.html", null);
		client.onPageFinished(web, "http://page.example/visited.html");
		// (that the finished page goes into the history is HistoryJobsTest's job)

		client.onReceivedError(web, -2, "no host", "http://page.example/visited.html");
		// The error must load HTML into the same WebView, read from the shadow's last loadData
		// call.
		assertEquals("the error page shows", "text/html",
				Shadows.shadowOf(web).getLastLoadData().mimeType);

		// An array so the anonymous handler can hand back the name and password it receives.
		final String[] given = new String[2];
		client.onReceivedHttpAuthRequest(web, new android.webkit.HttpAuthHandler() {
			@Override
			public void proceed(String name, String password) {
				given[0] = name;
				given[1] = password;
			}
		}, "page.example", "realm");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the login dialog shows", dialog instanceof HttpAuthDialog);
		ArrayList<android.widget.EditText> fields = new ArrayList<android.widget.EditText>();
		findAll(dialog.getWindow().getDecorView(), android.widget.EditText.class, fields);
		// Idling lets the dialog lay out, so the first field's height can be compared with that of
		// its parent's parent.
		ShadowLooper.idleMainLooper();
		assertEquals("the field fills its box", ((View) fields.get(0).getParent().getParent()).getHeight(), fields.get(0).getHeight());
		fields.get(0).setText("ann");
		fields.get(1).setText("secret");
		// View 100 is the dialog's confirm button; proceed must receive the two typed texts
		// unchanged.
		dialog.getWindow().getDecorView().findViewById(100).performClick();
		assertEquals("ann", given[0]);
		assertEquals("secret", given[1]);

		// The same array trick records whether the SSL handler was told to proceed once the
		// dialog's positive button is clicked.
		final boolean[] proceeded = new boolean[1];
		client.onReceivedSslError(web, new android.webkit.SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0] = true;
			}
		}, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
				new android.net.http.SslCertificate("page.example", "ca.example", "", ""), "https://page.example/"));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("the user's yes lets an untrusted page load", proceeded[0]);
	}

	@Test
	public void pageLinksToSpecialAddressesGoToTheirApps() {
		open("http://page.example/a.html", 1);
		android.webkit.WebView web = pageView();
		android.webkit.WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// The mailto address must be handled, returning true, by starting an ACTION_SENDTO
		// activity with the same data string.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ann@mail.example"));
		Intent mail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:ann@mail.example", mail.getDataString());
		assertFalse("web links load in the page", client.shouldOverrideUrlLoading(web, "http://page.example/b.html"));
	}

	@Test
	public void serviceHandsOutTheBinderOfEachAction() {
		// onBind chooses the binder by the intent's action; the three actions must give three
		// different binder types.
		BrowserService service = Robolectric.buildService(BrowserService.class).create().get();
		assertTrue(service.onBind(new Intent("com.tencent.mttkankan.ACTION_STAT")) instanceof StatServiceStub);
		assertTrue(service.onBind(new Intent("com.tencent.mtt.ACTION_ACCOUNT")) instanceof AccountBinder);
		assertTrue(service.onBind(new Intent("com.tencent.mtt.ACTION_VIDEO_BIND_SERVICE")) instanceof BrowserService.LocalBinder);
	}
}
