/*
 * Calls ShareManager directly, with a listener that records each finish result. An unsupported
 * kind must start no activity and finish once, as failed. A shared page must be reported once as a
 * success, even when a cancel answer arrives later through procIntent.
 */
package com.tencent.mtt.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * A share of a kind that is not supported goes nowhere and is reported as failed; only web pages
 * can be shared (the menu's share is in ShareJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	@Test
	public void unsupportedKindIsNotShared() {
		final ArrayList<Boolean> results = new ArrayList<Boolean>();
		ShareManager.getInstance().addShareStateListener(new ShareStateListener() {
			@Override
			public void onShareFinished(ShareData data, boolean success) {
				// Results are collected in call order, so the string form shows both how many
				// callbacks came and what each reported.
				results.add(Boolean.valueOf(success));
			}
		});
		ShareManager.getInstance().doShare(new ShareData(5).setUrl("http://127.0.0.1/a.html"));
		ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// "[false]" means exactly one callback, and it reported failure.
		assertEquals("[false]", results.toString());
		// canShareTo must not return 1 for a file address.
		assertFalse(ShareManager.getInstance().canShareTo("file:///sdcard/a.txt") == 1);
	}

	@Test
	public void aSharedPageIsReportedOnceThoughTheChatAppAnswersLater() {
		final ArrayList<Boolean> results = new ArrayList<Boolean>();
		ShareManager.getInstance().addShareStateListener(new ShareStateListener() {
			@Override
			public void onShareFinished(ShareData data, boolean success) {
				results.add(Boolean.valueOf(success));
			}
		});
		ShareManager.getInstance().doShare(new ShareData().setUrl("http://page.example/a.html").setTitle("A page"));
		ShadowLooper.idleMainLooper();
		// A user-cancel error code arrives after the share has already been reported. The list
		// must still hold only the earlier true.
		ShareManager.getInstance().procIntent(null, new Intent().putExtra(ShareManager.EXTRA_WX_ERR_CODE, BaseResp.ERR_USER_CANCEL));
		assertEquals("[true]", results.toString());
	}
}
