/*
 * Boots MainActivity before each test, opens window 104 through the toolbar and menu, and keeps
 * the built MttFunctionActivity in window. Each test clicks a row of that window's SettingPage and
 * checks the stored setting, the page opened or the intent started. The static helpers find, idle,
 * next and texts are also used by the package's other job tests. The update tests go through
 * checkUpdate, which prepares a data folder, starts a WupStandInServer on it and leaves it in
 * server for stopServer.
 */
package com.tencent.mtt.external.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.FontSizeManager;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.external.setting.flowsave.FlowSaveView;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.widget.StepSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The settings jobs from the start: the main menu's settings item opens window 104, which the
 * settings part builds, and the rows of its page store and apply their settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	/**
	 * The settings window built in openSettingsFromMenu; row looks up rows in its decor view.
	 */
	private Activity window;
	/**
	 * Set only by checkUpdate, so it stays null in every other test.
	 */
	private WupStandInServer server;
	/**
	 * Gives checkUpdate a fresh folder per test, so copied data never collides with an earlier
	 * run's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Depth-first and pre-order: the view itself is tested first, then each child in index order,
	 * so the first match in drawing order wins; null when nothing matches.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T f = find(g.getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * The sleep gives background threads real time to work, and each main-looper run then executes
	 * tasks due within the next 200 ms; idle(10) allows about a second for work that crosses
	 * threads.
	 */
	static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
	}

	/** Starts the program and opens the settings window from the main menu. */
	@Before
	public void openSettingsFromMenu() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		View root = TabWindowManager.getInstance().getRootLayout();
		find(root, BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		find(root, BrowserMenuView.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		window = next();
		// The started intent must carry window id 104, otherwise the row lookups below would be
		// searching the wrong window.
		assertEquals(104, window.getIntent().getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
	}

	/** The window just asked for, which the settings part builds. */
	static Activity next() {
		// Takes a started intent off Robolectric's record, so each call consumes it and a later
		// call sees the next one.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity opened = Robolectric.buildActivity(MttFunctionActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return opened;
	}

	/**
	 * Fails with the row id in the message when the page or row is missing, rather than with a
	 * NullPointerException at the click.
	 */
	private View row(int id) {
		SettingPage page = find(window.getWindow().getDecorView(), SettingPage.class);
		assertNotNull("window 104 shows the settings page", page);
		View row = page.findViewById(id);
		assertNotNull("row " + id, row);
		return row;
	}

	@Test
	public void imageRowSwitchesImageLoadingAndStoresIt() {
		// Reads the flag first so the test holds whichever value it starts from: one click must
		// invert it.
		boolean restricted = AppSettings.getInstance().isImageLoadRestricted();
		row(26).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(!restricted, AppSettings.getInstance().isImageLoadRestricted());
	}

	@Test
	public void nightModeRowSwitchesToNightMode() throws Exception {
		row(49).performClick();
		idle(10);
		assertTrue(SkinManager.getInstance().isNightMode());
	}

	@Test
	public void textSizeRowOpensFontPageWhoseStepIsApplied() {
		row(50).performClick();
		ShadowLooper.idleMainLooper();
		FontSizeSettingPage page = find(window.getWindow().getDecorView(), FontSizeSettingPage.class);
		assertNotNull("the text size row opens the font size page", page);
		StepSeekBar bar = find(page, StepSeekBar.class);
		assertEquals("the bar spans its row", ((View) bar.getParent()).getWidth(), bar.getWidth());
		// Calls the listener directly with fromUser true, as a drag would; step 4 must then be the
		// font size the manager reports.
		bar.onProgressChanged(bar, 4, true);
		ShadowLooper.idleMainLooper();
		assertEquals(4, FontSizeManager.getInstance().getCurrentFontSize());
	}

	/**
	 * Same title and url as the visit added below, so hasEntry can tell whether that visit
	 * survived the clear.
	 */
	static final BookmarkItem SEEN = new BookmarkItem("t", "http://page.example/seen.html");

	@Test
	public void clearDataRowClearsHistoryCookiesAndCache() throws Exception {
		HistoryManager.getOrCreateInstance().addVisit("t", "http://page.example/seen.html", null, false);
		// The visit is stored off the main thread, hence real waiting before the precondition is
		// checked.
		idle(3);
		assertTrue(HistoryManager.getOrCreateInstance().hasEntry(SEEN));
		CookieManager.getInstance().setCookie("http://page.example/", "seen=1");
		File cached = new File(window.getCacheDir(), "page.cache");
		assertTrue(cached.createNewFile());
		row(4).performClick();
		idle(10);
		assertNull("and the cookies", CookieManager.getInstance().getCookie("http://page.example/"));
		assertFalse("and the cache", cached.exists());
		assertFalse("clear data empties the history", HistoryManager.getOrCreateInstance().hasEntry(SEEN));
	}

	@Test
	public void dataSaverWindowShowsItsPageWhoseAdItemOpensAdWindow() {
		// as the menu's data saver item (113) and the push tips ask for it
		Bundle args = new Bundle();
		// View id 7 selects the data saver page inside window 104 instead of the settings page.
		args.putInt("ViewID", 7);
		FunctionWindowManager.getInstance().openWindowWithArgs(104, args);
		FlowSaveView page = find(next().getWindow().getDecorView(), FlowSaveView.class);
		assertNotNull("window 104 with view 7 shows the data saver page", page);
		page.findViewById(935).performClick();
		ShadowLooper.idleMainLooper();
		Intent ads = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(131, ads.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
	}

	@Test
	public void otherSettingsRowOpensTheAboutPage() {
		row(51).performClick();
		ShadowLooper.idleMainLooper();
		Activity other = next();
		// texts ends every TextView with "|", so the title bar's first text must equal the other
		// settings string exactly, not merely begin with it.
		assertTrue("its title bar names it", texts(other.getWindow().getDecorView()).startsWith(ResourceUtils.getString(SettingRes.string.other_settings) + "|"));
		SettingMainView about = find(other.getWindow().getDecorView(), SettingMainView.class);
		assertNotNull("the other settings row opens the about page", about);
		assertNotNull("with its update row", about.findViewById(1000));
		assertEquals("and its version label", ResourceUtils.getString(SettingRes.string.versionText), texts(about.findViewById(1009)).replace("|", ""));
	}

	/**
	 * Depth-first concatenation: each TextView gives its text plus "|", and other views give only
	 * their children's, so a group holding TextViews "A" and "B" yields "A|B|".
	 */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void userRowOpensTheAccountWindow() {
		// At xhdpi with the default font scale, scaledDensity is 2, so the row's first TextView
		// must be at least 24 px.
		assertTrue("its text reads (12sp at least)", find(row(19), TextView.class).getTextSize() >= 12 * window.getResources().getDisplayMetrics().scaledDensity);
		row(19).performClick();
		ShadowLooper.idleMainLooper();
		Intent account = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(106, account.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
	}

	@Test
	public void privacyAndHelpRowsOpenTheirPagesInTheBrowser() throws Exception {
		row(31).performClick();
		idle(3);
		assertEquals(ResourceUtils.getString(SettingRes.string.privacy_protocol_url),
				TabWindowManager.getInstance().getCurrentWindow().getUrl());
		row(51).performClick();
		ShadowLooper.idleMainLooper();
		// The about page's view 1002 is its help row; idle(3) gives the browser time to load it.
		next().findViewById(1002).performClick();
		idle(3);
		assertEquals("the about page's help row", ResourceUtils.getString(SettingRes.string.helpUrl),
				TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	/** Copies the stand-in server's data files into the folder, its upgrade answer with the given keys and values. */
	public static File upgradeData(File data, String... keysAndValues) throws IOException {
		// Copies only top-level files; Files.copy throws if a name already exists, which the fresh
		// folder from tmp prevents.
		for (File f : new File(WupStandInServer.DEFAULT_DATA_DIR).listFiles()) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(data, f.getName()).toPath());
			}
		}
		Properties upgrade = new Properties();
		upgrade.load(new FileInputStream(new File(data, "upgrade.properties")));
		// keysAndValues must come in pairs: with an odd count the last key reads past the end and
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			upgrade.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		upgrade.store(new FileOutputStream(new File(data, "upgrade.properties")), null);
		return data;
	}

	/** Checks for an update against the stand-in server whose newest build is given. */
	private Dialog checkUpdate(String newestBuild) throws Exception {
		File data = upgradeData(tmp.newFolder(), "build", newestBuild);
		// the device has room for the package
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		server = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		row(10).performClick();
		// Polls up to 300 times, about 30 s of sleep, until the server has logged an
		// upgrade/upgrade request; idle(10) then lets the answer become a dialog.
		for (int i = 0; i < 300 && server.received("upgrade/upgrade").isEmpty(); i++) {
			idle(1);
		}
		idle(10);
		// Exactly one request: a retry or a duplicate click would fail here.
		assertEquals("the row asks the server", 1, server.received("upgrade/upgrade").size());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateRowShowsTheNewerVersion() throws Exception {
		// A build of 999999 must make the dialog offer the update, checked by the "Update|" text.
		Dialog dialog = checkUpdate("999999");
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains("Update|"));
	}

	@Test
	public void updateRowSaysUpToDateForTheCurrentVersion() throws Exception {
		// With build 0 the server's version is no newer, so the dialog shows the no-new-version
		// string.
		Dialog dialog = checkUpdate("0");
		assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView()).contains(
				ResourceUtils.getString(SettingRes.string.update_no_new_version)));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}
