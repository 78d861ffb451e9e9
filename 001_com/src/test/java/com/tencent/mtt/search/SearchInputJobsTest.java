/*
 * Follows a search from the standalone search screen into the browser. SearchActivity is launched
 * with the SEARCHINPUT action and shortcut extras, its panel is given text and Go, and the screen
 * must finish and start MainActivity. That intent is then delivered with newIntent to a freshly
 * set-up MainActivity, whose current window must load the current engine's URL for the query. The
 * test reuses SearchJobsTest's settle, go and engineUrl helpers.
 */
package com.tencent.mtt.search;

import static com.tencent.mtt.browser.homepage.HomeJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.search.panel.SearchPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The search screen of the widget and the desktop shortcut (action SEARCHINPUT, SearchActivity):
 * its search is handed to the browser (MainActivity), which opens the engine's results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchInputJobsTest {

	@After
	public void tearDown() {
		// Closes the statically reached browser database after each test.
		BrowserDatabase.close(true);
	}

	@Test
	public void searchInputScreenHandsItsSearchToTheBrowser() throws Exception {
		Intent launch = new Intent("com.tencent.QQBrowser.action.SEARCHINPUT");
		launch.putExtra("shortcut_type", "search");
		// fromWhere is passed as a byte extra.
		launch.putExtra("fromWhere", (byte) 23);
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, launch).setup();
		ShadowLooper.idleMainLooper();
		SearchPanel panel = find(screen.get().getWindow().getDecorView(), SearchPanel.class);
		assertNotNull("the search screen shows the search panel", panel);

		find(panel, EditText.class).setText("tulips");
		SearchJobsTest.settle();
		SearchJobsTest.go(panel);
		assertTrue("the screen closes", screen.get().isFinishing());
		Intent search = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
		// The query travels under the extra key quary, exactly as spelled.
		assertEquals("tulips", search.getStringExtra("quary"));

		ActivityController<MainActivity> browser = Robolectric.buildActivity(MainActivity.class).setup();
		SearchJobsTest.settle();
		// The browser is set up and settled before the intent arrives, so it is delivered to a
		// running instance.
		browser.newIntent(search);
		SearchJobsTest.settle();
		assertEquals(SearchJobsTest.engineUrl("tulips"), TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}
}
