package com.tencent.mtt.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The desktop's frequent-visit shortcut from the start: once the browser is back in front, the
 * shortcut's page (reached by its action through the manifest) lists the pages visited, and the
 * one picked opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentVisitJobsTest {
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { T f = find(g.getChildAt(i), type); if (f != null) return f; }
		}
		return null;
	}

	@Test
	public void frequentVisitShortcutListsVisitedPageAndOpensIt() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/often.html")));
		ShadowLooper.idleMainLooper();
		c.pause().resume();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		Intent shortcut = new Intent("com.tencent.QQBrowser.action.frequentvisit");
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shortcut, 0);
		assertNotNull("the manifest takes the shortcut's action", target);
		shortcut.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		Activity page = Robolectric.buildActivity(FrequentVisitActvity.class, shortcut).setup().get();
		ListView list = find(page.getWindow().getDecorView(), ListView.class);
		int at = -1;
		System.out.println("HIST " + com.tencent.mtt.browser.history.HistoryManager.getOrCreateInstance().queryEntries(0, 50, 0).size() + " LIST " + FrequentVisitActvity.getList());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("ITEM " + list.getAdapter().getItem(i));
			if (String.valueOf(list.getAdapter().getItem(i)).contains("often")) at = i;
		}
		assertTrue("the visited page is listed", at >= 0);
		list.performItemClick(null, at, at);
		Intent open = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://page.example/often.html", open.getDataString());
	}

}
