/*
 * Exercises the browser's search panel against a local WupStandInServer. The server's address
 * replaces the app's server config before MainActivity is built, so suggestions, entrances, hot
 * words and guides all come from it. Helpers find views by type or by exact shown text, type into
 * the last SearchInputView of a panel and click its Go, and settle sleeps and idles delayed
 * messages so that server replies reach the main thread. Tests compare the current window's URL
 * with engineUrl, read the stored history through HistoryManager, and check what the panel and the
 * guide popup show. tearDown resets the config, stops the server and closes the database.
 */
package com.tencent.mtt.search;

import static com.tencent.mtt.browser.homepage.HomeJobsTest.find;
import static com.tencent.mtt.browser.homepage.HomeJobsTest.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.desktop.BaiduActivity;
import com.tencent.mttkankan.R;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateReq;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.search.guide.GuidePopup;
import com.tencent.mtt.search.history.view.SearchHistoryView;
import com.tencent.mtt.search.panel.SearchPanel;
import com.tencent.mtt.search.ui.hotwords.HotWordsView;
import com.tencent.mtt.search.ui.input.SearchInputView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The search jobs from the start: the search key of the browser (MainActivity.onSearchRequested)
 * opens the search panel over the page; typed text gets suggestions from the server (the
 * stand-in, through the app's server address); the entrances and hot words come from the server
 * too; Go searches with the current engine in the current window, or opens an address; searches
 * are kept in the history list (merged, once, before the suggested words that match), which
 * deletes and clears. (The boot keeps its state in singletons, so the panel's jobs are one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Started afresh for each test in setUp and stopped in tearDown.
	 */
	WupStandInServer server;
	/**
	 * The browser activity that every panel test works on.
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		// Empties the server config so that later tests do not send to a stopped server.
		WupServerManager.setServerConfig("");
		server.stop();
		BrowserDatabase.close(true);
	}

	/** The shown texts under v (visible views only). */
	static List<String> texts(View v) {
		// Collects every TextView under v and keeps only those now shown, in findAll's order. The
		// order checks of the history against the suggestions rely on it.
		List<TextView> all = new ArrayList<TextView>();
		findAll(v, TextView.class, all);
		List<String> out = new ArrayList<String>();
		for (TextView t : all)
			if (t.isShown())
				out.add(t.getText().toString());
		return out;
	}

	/**
	 * Exact match through contentEquals, unlike ReaderJobsTest's substring search, and only among
	 * shown views. It returns null if nothing matches.
	 */
	static View findText(View v, String text) {
		List<TextView> all = new ArrayList<TextView>();
		findAll(v, TextView.class, all);
		for (TextView t : all)
			if (t.isShown() && text.contentEquals(t.getText()))
				return t;
		return null;
	}

	/** Runs the main looper (and its delayed messages) while the server answers. */
	static void settle() throws InterruptedException {
		// 15 rounds, each with 100 ms of real sleep and then idling through 400 ms of delayed
		// messages. That is about 1.5 seconds for the server and 6 seconds of posted timers in
		// all.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		}
	}

	SearchPanel openPanel() throws InterruptedException {
		// onSearchRequested must return true for the browser's handling of the search key.
		assertTrue(controller.get().onSearchRequested());
		settle();
		SearchPanel panel = find(controller.get().getWindow().getDecorView(), SearchPanel.class);
		assertNotNull("the search key shows the search panel over the browser", panel);
		return panel;
	}

	static void type(SearchPanel panel, String text) throws InterruptedException {
		List<SearchInputView> inputs = new ArrayList<SearchInputView>();
		findAll(panel, SearchInputView.class, inputs);
		// Takes the last SearchInputView that findAll gathers under the panel. go uses the same
		// rule, so both helpers act on the same input.
		SearchInputView input = inputs.get(inputs.size() - 1);
		find(input, EditText.class).setText(text);
		settle();
	}

	static void go(SearchPanel panel) throws InterruptedException {
		List<SearchInputView> inputs = new ArrayList<SearchInputView>();
		findAll(panel, SearchInputView.class, inputs);
		// A missing or hidden Go makes findText return null, and the click then throws.
		findText(inputs.get(inputs.size() - 1), "Go").performClick();
		settle();
	}

	static String engineUrl(String query) {
		SearchEngineManager engines = SearchEngineManager.getInstance();
		// The expected URL is the current engine's search prefix followed by the encoded query.
		return engines.getSearchUrl(engines.getCurrentEngine()) + SearchEngineManager.encodeKeyword(query);
	}

	@Test
	public void searchKeyPanelSuggestsSearchesKeepsHistoryAndOpensEntrances() throws Exception {
		SearchPanel panel = openPanel();
		assertNotNull("the entrances come from the server", findText(panel, "Novels"));
		type(panel, "weather today");
		go(panel);
		assertEquals(engineUrl("weather today"), TabWindowManager.getInstance().getCurrentWindow().getUrl());
		assertNull("the panel closes", find(controller.get().getWindow().getDecorView(), SearchPanel.class));
		type(openPanel(), "snow boots");
		// The panel is looked up again because openPanel's result went to type only.
		go(find(controller.get().getWindow().getDecorView(), SearchPanel.class));

		panel = openPanel();
		assertTrue("searches are listed in the history", texts(panel).containsAll(Arrays.asList("weather today", "snow boots")));
		type(panel, "wea");
		// The last associate request the server received must carry the typed prefix wea.
		List<Object> asked = server.received("smartboxsearch/getAssociateData");
		assertEquals("wea", ((SmartBox_AssociateReq) asked.get(asked.size() - 1)).keyword);
		List<String> shown = texts(panel);
		assertTrue(shown.toString(), shown.contains("Weather forecast"));
		assertTrue(shown.contains("weather tomorrow"));
		assertFalse("only words that start with the text", shown.contains("world news"));
		// indexOf equals lastIndexOf only if the history entry appears exactly once among the
		// shown texts.
		assertEquals("the matching search of the history comes once, before the words", shown.indexOf("weather today"),
				shown.lastIndexOf("weather today"));
		// The history entry must come before the suggested word weather.
		assertTrue(shown.indexOf("weather today") < shown.indexOf("weather"));
		TextView site = (TextView) findText(panel, "Weather forecast");
		assertTrue("the suggestion row holds its title", site.getHeight() >= site.getLineHeight());

		type(panel, "");
		AdapterView<?> list = find(panel, SearchHistoryView.class);
		// Walks three parents up from the text to reach the list row, so it depends on how the row
		// is nested.
		View row = (View) findText(list, "weather today").getParent().getParent().getParent();
		// indexOfChild counts only the children on screen, so adding the first visible position
		// gives the adapter position, which is passed as both position and id.
		int position = list.indexOfChild(row) + list.getFirstVisiblePosition();
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		// Clicking the view with id 800 in the dialog opened by the long press deletes the entry,
		// as the stored history check confirms.
		ShadowDialog.getLatestDialog().findViewById(800).performClick();
		settle();
		assertEquals("the deleted search leaves the stored history", Arrays.asList("snow boots"), storedHistory());
		((View) findText(panel, "Clear history").getParent()).performClick();
		// Clicking the view with id 100 in the dialog that opens empties the history.
		ShadowDialog.getLatestDialog().findViewById(100).performClick();
		settle();
		assertTrue("clear empties the stored history", storedHistory().isEmpty());
		assertNull(findText(panel, "snow boots"));

		((View) findText(panel, "Novels").getParent()).performClick();
		settle();
		assertTrue("the entrance shows its hot words", texts(panel).contains("Popular novels"));
		// The hot words view's background must be a ColorDrawable, and its color is the reference
		// for the contrast check.
		int back = ((ColorDrawable) find(panel, HotWordsView.class).getBackground()).getColor();
		// Each word needs text of at least 12 scaled pixels and a luminance gap of more than 0.5
		// from the background.
		for (String text : new String[] {"Popular novels", "Sea of stars"}) {
			TextView word = (TextView) findText(panel, text);
			assertTrue(text + " reads on the hot words' background", word.getTextSize() >= 12 * word.getResources().getDisplayMetrics().scaledDensity
					&& Math.abs(Color.luminance(word.getCurrentTextColor()) - Color.luminance(back)) > 0.5f);
		}
		((View) findText(panel, "Sea of stars").getParent()).performClick();
		settle();
		// The hot word and the entrance name are joined by a space into the query, here Sea of
		// stars Novels.
		assertEquals("a hot word is searched for in its entrance", engineUrl("Sea of stars Novels"),
				TabWindowManager.getInstance().getCurrentWindow().getUrl());

		panel = openPanel();
		type(panel, "http://page.example/b.html");
		go(panel);
		assertEquals("an address opens", "http://page.example/b.html", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	@Test
	public void aSearchShowsTheServersGuideWhoseWordIsSearchedNext() throws Exception {
		SearchPanel panel = openPanel();
		type(panel, "weather");
		go(panel);
		// An extra settle gives the guide's request time to be answered and the popup time to show
		// after the search.
		settle();
		View decor = controller.get().getWindow().getDecorView();
		GuidePopup guide = find(decor, GuidePopup.class);
		assertNotNull("the guide shows over the results", guide);
		int[] guideAt = new int[2], barAt = new int[2];
		guide.getLocationInWindow(guideAt);
		find(decor, BrowserToolBar.class).getLocationInWindow(barAt);
		// In window coordinates, the guide's bottom edge must be at or above the toolbar's top.
		assertTrue("the guide lies above the toolbar", guideAt[1] + guide.getHeight() <= barAt[1]);
		// Three guide words, each followed by a one-character text, in this order.
		assertEquals(Arrays.asList("weather today", "\u00d7", "weather tomorrow", "\u00d7", "weather this week", "\u00d7"), texts(guide));
		findText(guide, "weather tomorrow").performClick();
		settle();
		assertNull("the guide closes", find(decor, GuidePopup.class));
		assertEquals("the word is searched for", engineUrl("weather tomorrow"), TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	@Test
	public void theShortcutPagesSearchBoxSearchesInTheRunningBrowser() throws Exception {
		// The shortcut page's input launches SEARCHINPUT. The SearchActivity built from that
		// intent must finish and open the panel in the MainActivity built in setUp.
		ActivityController<BaiduActivity> page = Robolectric.buildActivity(BaiduActivity.class).setup();
		page.get().findViewById(R.id.input).performClick();
		Intent launch = shadowOf(page.get()).getNextStartedActivity();
		assertEquals("com.tencent.QQBrowser.action.SEARCHINPUT", launch.getAction());
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, launch).setup();
		settle();
		assertTrue("the search screen hands over to the browser", screen.get().isFinishing());
		SearchPanel panel = find(controller.get().getWindow().getDecorView(), SearchPanel.class);
		assertNotNull("the browser shows its search panel", panel);
		type(panel, "maple syrup");
		go(panel);
		assertEquals(engineUrl("maple syrup"), TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	@Test
	public void theMarketCommandWithoutANumberKeepsThePanelOpen() throws Exception {
		SearchPanel panel = openPanel();
		// cmd:mkt with no number after it must not search, so the panel stays open.
		type(panel, "cmd:mkt");
		go(panel);
		assertNotNull("a command searches nothing", find(controller.get().getWindow().getDecorView(), SearchPanel.class));
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Display names of the merged history items read from HistoryManager, which is what was stored
	 * and not what the panel shows.
	 */
	static List<String> storedHistory() {
		List<String> out = new ArrayList<String>();
		for (HistoryItem item : HistoryManager.getOrCreateInstance().getMergedItems(false))
			out.add(item.getDisplayName());
		return out;
	}
}
