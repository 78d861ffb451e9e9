/*
 * Stores a splash flag in BootSettings, then starts MainActivity in two stages so that a hierarchy
 * listener can be placed on the content view between start() and postCreate(). The listener logs
 * every child added to or removed from that view by simple class name. After the looper is idled,
 * the log must hold both an add and a removal of a SplashView, the splash count must be 1, and the
 * boot manager must still report running.
 */
package com.tencent.mtt.boot.browser.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.browser.BrowserBootManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The splash of a start with stored splash data: shown over the main activity, counted, and gone once home is ready. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

	@Test
	public void storedSplashShowsAtStartAndGoesWhenHomeIsReady() {
		// What a first run stores: the next start shows the splash.
		BootSettings.getInstance().setSplash(1);
		// Stopping after start() leaves room to install the listener before the splash is added.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		// Final so the anonymous listener can append to it; entries read like "shown SplashView".
		final ArrayList<String> seen = new ArrayList<String>();
		((ViewGroup) controller.get().findViewById(android.R.id.content)).setOnHierarchyChangeListener(
				new ViewGroup.OnHierarchyChangeListener() {
					public void onChildViewAdded(View parent, View child) {
						seen.add("shown " + child.getClass().getSimpleName());
					}

					public void onChildViewRemoved(View parent, View child) {
						seen.add("gone " + child.getClass().getSimpleName());
					}
				});
		controller.postCreate(null).resume().visible();
		// Runs posted work, so that both the splash's addition and its removal are in the log
		// before it is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(seen.toString(), seen.contains("shown SplashView") && seen.contains("gone SplashView"));
		assertEquals(1, BootSettings.getInstance().getSplashTimes());
		assertTrue(BrowserBootManager.getInstance().isRunning());
	}
}
