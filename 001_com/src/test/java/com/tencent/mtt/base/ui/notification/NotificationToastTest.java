/*
 * Shows a text tip whose text ends in a space and reads the toast's text view once the main looper
 * has run.
 */
package com.tencent.mtt.base.ui.notification;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A text tip is shown with its text trimmed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationToastTest {

	@Test
	public void aTipWhoseTextEndsInASpaceShowsTrimmed() {
		NotificationHelper.showTextTip("Saved to bookmarks ", "");
		// Runs the main looper so work posted to show the tip is done before the view is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Saved to bookmarks", NotificationToast.toastView.getText().toString());
	}
}
