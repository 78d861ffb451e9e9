package com.tencent.mtt;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the application of the manifest (MttApplication) and the launcher activity
 * (MainActivity) boot the browser to its first screen, the root layout holding the tab container
 * with the home window in it and the toolbar under it; a page another app then asks for opens in
 * that window, and the toolbar's home button brings home back.
 * (The boot keeps its state in singletons, so the start is one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartShowsHomeWindowAndOpensAPageAskedFor() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();

		RootLayout root = find(controller.get().getWindow().getDecorView(), RootLayout.class);
		assertNotNull("the content shows the root layout", root);
		assertSame(TabWindowManager.getInstance().getRootLayout(), root);
		TabContainer container = TabWindowManager.getInstance().getTabContainer();
		assertSame(root, container.getParent());
		MainFrame home = TabWindowManager.getInstance().getCurrentWindow();
		assertNotNull("a tab window is open", home);
		assertSame(container, home.getView().getParent());
		assertTrue("the window shows home", home.isHomeShowing());
		assertNotNull("the toolbar shows under the window", find(root, BrowserToolBar.class));
		assertTrue(BrowserBootManager.getInstance().isMainShown());
		assertTrue("the boot runs", BrowserBootManager.getInstance().isRunning());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
		ShadowLooper.idleMainLooper();

		MainFrame window = TabWindowManager.getInstance().getCurrentWindow();
		assertFalse("the page, not home, shows", window.isHomeShowing());
		assertEquals("http://page.example/a.html", window.getUrl());

		find(root, BrowserToolBar.class).findViewById(102).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("the toolbar's home button shows home again",
				TabWindowManager.getInstance().getCurrentWindow().isHomeShowing());
	}
}
