/*
 * Checks that a SafetyStatusView follows the install state of the package named by
 * InstallStateManager.SAFETY_PACKAGE. It attaches the view to a started MainActivity and reads its
 * texts. It then installs that package in the shadow PackageManager and broadcasts
 * ACTION_PACKAGE_ADDED. Once the looper has delivered the broadcast, the summary must change from
 * its not-set text.
 */
package com.tencent.mtt.external.setting.safety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.danger.InstallStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The safety status page (no row of the settings page opens it) shows whether the security app is
 * there: without it, its download; once the system says it was installed, its switch-on.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyStatusJobTest {

	@Test
	public void thePageFollowsTheSecurityAppBeingInstalled() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		SafetyStatusView page = new SafetyStatusView(activity, null, null);
		// Attached to the activity's content, so the view is part of a window while it waits for
		// the broadcast.
		activity.addContentView(page, new ViewGroup.LayoutParams(-1, -1));
		ShadowLooper.idleMainLooper();
		assertEquals("Safety title inactive", page.titleView.getText().toString());
		assertEquals("Safety summary not set", page.summaryView.getText().toString());

		PackageInfo app = new PackageInfo();
		app.packageName = InstallStateManager.SAFETY_PACKAGE;
		shadowOf(activity.getPackageManager()).installPackage(app);
		// The data uri is "package:" plus the package name, as the system sends it; the package is
		// installed first so it can be found.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:" + InstallStateManager.SAFETY_PACKAGE)));
		ShadowLooper.idleMainLooper();
		assertEquals("installed, safe browsing still off", "Safety summary inactive",
				page.summaryView.getText().toString());
	}
}
