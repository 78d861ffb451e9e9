package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mttkankan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Night mode from the start: the switch installs the night skin package from the assets and the
 * skinned colours of the toolbar and home come from it; back to day they are the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class NightSkinJobTest {
	@Test
	public void nightModeColoursComeFromTheNightSkin() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		QBUIAppEngine.ResourceSource skinned = QBUIAppEngine.getResourceSource(true);

		TabWindowManager.getInstance().switchNightMode(true);
		ShadowLooper.idleMainLooper();
		assertEquals(0xFF1E1E1E, skinned.getColor(R.color.feeds_top_bar_bg));
		assertEquals(0xFF9E9E9E, skinned.getColor(R.color.theme_toolbar_multi_windows_number_text_normal));
		assertEquals("a colour the skin leaves alone", 0xFF3C5E85, skinned.getColor(R.color.theme_toolbar_item_pressed));

		TabWindowManager.getInstance().switchNightMode(false);
		ShadowLooper.idleMainLooper();
		assertEquals(0xFFF5F5F5, skinned.getColor(R.color.feeds_top_bar_bg));
	}
}
