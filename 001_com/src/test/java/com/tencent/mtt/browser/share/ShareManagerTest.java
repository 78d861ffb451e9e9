package com.tencent.mtt.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.notification.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Sharing a page as the menu does it (BrowserEngine2.postShareData): the page goes to the app
 * the user picks and the completed notification is shown; a share of a kind that is not
 * supported goes nowhere.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareManagerTest {
	private final ArrayList<Boolean> results = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
		ShareManager.getInstance().addShareStateListener(new ShareStateListener() {
			@Override
			public void onShareFinished(ShareData data, boolean success) {
				results.add(Boolean.valueOf(success));
			}
		});
	}

	@Test
	public void pageGoesToChosenAppWithCompletedNotification() {
		BrowserEngine2.getInstance().postShareData(new ShareData().setTitle("News").setUrl("http://127.0.0.1/a.html"));
		ShadowLooper.idleMainLooper();

		Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("News http://127.0.0.1/a.html", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("[true]", results.toString());

		NotificationManager nm = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean shown = false;
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			shown |= n.getId() == NotificationHelper.DEFAULT_ID;
		}
		assertTrue(shown);
	}

	@Test
	public void unsupportedKindIsNotShared() {
		ShareManager.getInstance().doShare(new ShareData(5).setUrl("http://127.0.0.1/a.html"));
		ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("[false]", results.toString());
		assertFalse(ShareManager.getInstance().canShareTo("file:///sdcard/a.txt") == 1);
	}
}
