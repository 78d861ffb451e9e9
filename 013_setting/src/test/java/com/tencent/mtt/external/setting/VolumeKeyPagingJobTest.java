package com.tencent.mtt.external.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.OpenRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Volume keys page a web page once its settings page turns paging on; off, they are the system's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPagingWebView.class)
public class VolumeKeyPagingJobTest {

	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void volumeKeysPageTheWebPageOnceTheSettingIsOn() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		new OpenRequest("http://page.example/a.html").setRequestType(1).open();
		ShadowLooper.idleMainLooper();
		ShadowPagingWebView.calls.setLength(0);

		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("off: the key does not page", "", ShadowPagingWebView.calls.toString());

		// The settings part's volume-key page (no row of the settings page opens it): its switch.
		VolumeKeyTurnPageSettingPage page = new VolumeKeyTurnPageSettingPage(activity, null);
		// At its first opening the switch shows on (SettingManager's first answer), so a tap turns it
		// off and a second one on.
		page.findViewById(4).performClick();
		page.findViewById(4).performClick();
		ShadowLooper.idleMainLooper();

		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		press(activity, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("on: down pages on, up back", "down up ", ShadowPagingWebView.calls.toString());
	}
}
