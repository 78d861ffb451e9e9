/*
 * Replaces the package's signing certificate in Robolectric's package manager before MainActivity
 * is created, so the start sees a signature other than its own. Creating the activity alone is
 * enough: the first activity it starts must be a view intent to an address with fixed query
 * parameters plus an MD5 of the certificate's string, and the activity must be finishing.
 */
package com.tencent.mtt.boot.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A repackaged build (another signing certificate) opens the redirect page in a browser and ends the start. */
@RunWith(RobolectricTestRunner.class)
public class RedirectJobTest {

	@Test
	public void otherSignatureOpensRedirectPageAndFinishes() {
		Context app = RuntimeEnvironment.getApplication();
		// This has to happen before create(), because the signature check runs during creation.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820101a003020102") };
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		String url = opened.getDataString();
		assertTrue(url, url.startsWith("http://redirect.example/mh?from=juggled&version=6.7&buildid=2431&channel="));
		// keymd5 must equal Md5Utils.getMD5 of the same string handed to the Signature above.
		assertTrue(url, url.contains("&keymd5=" + Md5Utils.getMD5("30820101a003020102")));
		assertTrue(activity.isFinishing());
	}
}
