/*
 * Starts MainActivity, then calls ShareController's startShare directly and checks what the user
 * would see. Toasts and dialogs are read through Robolectric's shadows, and notifications through
 * the NotificationManager. One test covers a share type the controller refuses outright, the other
 * a launch that fails with nothing to send.
 */
package com.tencent.mtt.browser.share.export.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.export.core.ShareController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The share's dialog and notifications as the share controller drives them: refusal and failure. */
@RunWith(RobolectricTestRunner.class)
public class ShareActionHandlerTest {
	NotificationManager manager;

	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	Notification shown(int id) {
		// Returns the active notification posted with this id, or null when none is showing.
		for (StatusBarNotification n : manager.getActiveNotifications()) {
			if (n.getId() == id) return n.getNotification();
		}
		return null;
	}

	static boolean shows(View v, String text) {
		// Stops at any view that is not VISIBLE, so text inside a GONE or invisible view, such as
		// a hidden Retry button, is not counted.
		if (v.getVisibility() != View.VISIBLE) return false;
		// contentEquals compares against whatever CharSequence the view holds, styled or not.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void shareTypeFiveIsRefusedWithNoDialog() {
		// Clearing the latest dialog first means a null below shows that this share opened none.
		ShadowDialog.reset();
		assertFalse(ShareController.getInstance().startShare(new ShareData(5).setUrl("http://a.example/")));
		ShadowLooper.idleMainLooper();
		assertEquals("Share not supported", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shown(NotificationHelper.DEFAULT_ID));
		assertNull("the controller is free again", ShareController.getInstance().getShareData());
	}

	@Test
	public void failedShareOffersRetryAndShowsAbortedNotificationForTwoSeconds() {
		// nothing to send: the launch fails
		assertFalse(ShareController.getInstance().startShare(new ShareData(2)));
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareDialog);
		assertTrue("the dialog stays open in its failed state", dialog.isShowing());
		assertTrue(shows(dialog.getWindow().getDecorView(), "Share status failed"));
		// The Retry button carries the confirm string, which reads OK here, and shows only once
		// the dialog is in its failed state.
		assertTrue("Retry is offered", shows(dialog.getWindow().getDecorView(), "OK"));
		Notification n = shown(NotificationHelper.DEFAULT_ID);
		assertEquals("Share status aborted", n.extras.getString(Notification.EXTRA_TITLE));
		// Advances the main looper's clock by 2000 ms, running whatever was posted to run within
		// that time.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertNull("the aborted notification clears after two seconds", shown(NotificationHelper.DEFAULT_ID));
	}
}
