/*
 * Follows the notice path through three activities, feeding each intent taken from the
 * application's record of started activities into the next Robolectric build: MainActivity, then
 * BlockActivity, then MainActivity again. contains is the same depth-first text search used
 * elsewhere.
 */
package com.tencent.mtt.external.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The block screen from the start: an entrance marked as coming from the notice shows the notice
 * dialog, and the original entrance is replayed. (Its buttons then end the process, so the replay
 * is run through forwardEntranceIntent, the step they call, and the test JVM lives on.)
 */
@RunWith(RobolectricTestRunner.class)
public class BlockJobTest {

	@Test
	public void theNoticeEntranceShowsTheDialogAndReplaysTheOriginalIntent() {
		Intent entrance = new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a"));
		// An explicit component on the entrance lets the replay be checked by class name as well
		// as by its data.
		entrance.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// This extra alone marks the launch as coming from the notice; without it the main
		// activity would not hand over.
		entrance.putExtra(BlockActivity.KEY_FROM_BDTIPS, true);
		Robolectric.buildActivity(MainActivity.class, entrance).setup();
		ShadowLooper.idleMainLooper();

		// The notice intent carries only an action, so its target is proven by resolving it
		// through the package manager rather than by reading a component.
		Intent tips = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the main activity hands over to the notice", tips);
		assertEquals("com.tencent.mttkankan.action.BDTIPS", tips.getAction());
		assertEquals(BlockActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tips, 0).activityInfo.name);
		BlockActivity block = Robolectric.buildActivity(BlockActivity.class, tips).setup().get();
		// getLatestDialog gives the last dialog shown in the process, or null if none was shown,
		// hence the null check in the assert.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the notice dialog shows", dialog != null && dialog.isShowing());
		// The expected text is read from resources, so the check follows whatever the string
		// resource holds.
		assertTrue(contains(dialog.getWindow().getDecorView(), block.getString(com.tencent.mttkankan.R.string.bd_start_tip)));

		// The replay must carry the original data URI to MainActivity, so the link the user opened
		// is not lost.
		block.forwardEntranceIntent();
		Intent replay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the original entrance is replayed", replay);
		assertEquals(MainActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals("http://page.example/a", replay.getDataString());
	}

	static boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		// The loop condition tests for ViewGroup on each pass, so a plain view ends the loop at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (contains(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
