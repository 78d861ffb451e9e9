/*
 * Robolectric test that starts the main activity and marks the feeds tab as last updated two days
 * ago. It then calls the home feed list's private getNetworkState through reflection, before and
 * after clicking the second option of a ZoomLevelSettingPage. The memory info is set before the
 * activity is built.
 */
package com.tencent.mtt.external.setting;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.homepage.data.HomeSettings;
import com.tencent.mtt.browser.homepage.view.feed.HomeFeedView;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/**
 * The feeds update option page (named for zoom levels): its second option keeps the home feeds
 * from refreshing by themselves on a mobile network, however old they are.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsUpdateModeJobTest {

	/**
	 * Depth-first search of the view tree that returns the first FeedsContentView it finds, or
	 * null if there is none.
	 */
	private static FeedsContentView feeds(View v) {
		if (v instanceof FeedsContentView)
			return (FeedsContentView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			FeedsContentView f = feeds(((ViewGroup) v).getChildAt(i));
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void theSecondOptionKeepsStaleFeedsFromRefreshingOnAMobileNetwork() throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2048L << 20 is 2048 MB in bytes.
		memory.totalMem = 2048L << 20; // low-end devices (under 512 MB) keep the first mode
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		HomeSettings.getInstance().setFeedsTabUpdatedTime(1, System.currentTimeMillis() - 2 * 86400000L);
		HomeFeedView list = feeds(activity.getWindow().getDecorView()).getFeedsAdapter();
		// The method is private, so setAccessible is needed before invoke.
		Method state = HomeFeedView.class.getDeclaredMethod("getNetworkState");
		state.setAccessible(true);
		// The expected byte is the state the message calls stale.
		assertEquals("two days old on a mobile network: stale", (byte) 4, state.invoke(list));

		// The page is built directly on the activity. Its first child holds the options, and child
		// index 1 is the second option.
		ZoomLevelSettingPage page = new ZoomLevelSettingPage(activity);
		((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
		// The same list object is asked again, so only the option's click can have changed its
		// answer.
		assertEquals("the second option: kept", (byte) 5, state.invoke(list));
	}
}
