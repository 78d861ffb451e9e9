/*
 * Starts MainActivity against a default WupStandInServer, opens the feeds page by its qb address,
 * and finds the FeedsContainerView and its NovelTitleBar with AccountJobsTest.find. The bar's
 * buttons are reached by position. The first child is expected to start the function window with
 * id 104, and the fourth to start NovelProxyActivity with a store address. Between the two clicks,
 * the novel tab is found by its label text and clicked, because the store button has to be visible
 * first. Each started activity is read from the application's shadow after the list is cleared.
 */
package com.tencent.mtt.browser.novelbar;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.view.FeedsContainerView;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The feeds page's title bar from the start: its settings button opens the settings window (104);
 * on the novel tab it shows the store button, which opens the novel store in the novel window (125).
 */
@RunWith(RobolectricTestRunner.class)
public class NovelTitleBarJobTest {
	/**
	 * Depth-first search that returns the first TextView, in child order, whose text equals the
	 * given string, or null if none matches. contentEquals compares against any CharSequence, so
	 * styled text matches too.
	 */
	static View text(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		// Only ViewGroups are searched further; the instanceof check in the loop condition stops
		// at leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = text(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void titleBarOpensSettingsAndOnTheNovelTabTheStore() throws Exception {
		// Uses the default data folder, with the port picked by the system.
		WupStandInServer server = new WupStandInServer().start(0);
		try {
			WupServerManager.setServerConfig(server.getAddress());
			Robolectric.buildActivity(MainActivity.class).setup();
			ShadowLooper.idleMainLooper();
			// The feeds page opens in the current window, which is where the lookups below search.
			new OpenRequest("qb://ext/feeds").open();
			ShadowLooper.idleMainLooper();
			FeedsContainerView feeds = find(TabWindowManager.getInstance().getCurrentWindow().getView(), FeedsContainerView.class);
			NovelTitleBar bar = find(feeds, NovelTitleBar.class);
			Application app = RuntimeEnvironment.getApplication();
			Shadows.shadowOf(app).clearNextStartedActivities();
			// Index 0 is taken to be the settings button, so the test depends on the order of the
			// bar's children.
			bar.getChildAt(0).performClick();
			ShadowLooper.idleMainLooper();
			Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
			assertNotNull("the settings button opens a window", settings);
			assertEquals(104, settings.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));

			// The store button is taken at index 3 before the tab switch, so the visibility check
			// afterwards is on the same view.
			View store = bar.getChildAt(3);
			// The label found here may not be clickable itself; the next line climbs its parents
			// until one has a click listener.
			View tab = text(feeds, "小说书架");
			while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
			tab.performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("the novel tab shows the store button", View.VISIBLE, store.getVisibility());
			store.performClick();
			ShadowLooper.idleMainLooper();
			Intent novel = Shadows.shadowOf(app).getNextStartedActivity();
			assertEquals("the store opens in the novel window", NovelProxyActivity.class.getName(), novel.getComponent().getClassName());
			String url = novel.getStringExtra("book_url");
			// The address is passed as the failure message, so a mismatch shows what was actually
			// opened.
			assertTrue(url, url.startsWith("qb://ext/novel/store"));
		} finally {
			server.stop();
		}
	}
}
