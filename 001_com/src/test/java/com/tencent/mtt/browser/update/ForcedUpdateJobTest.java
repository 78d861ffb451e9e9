package com.tencent.mtt.browser.update;

import static com.tencent.mtt.external.setting.SettingJobsTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.external.setting.SettingJobsTest;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The boot's update check when the server forces its newest version on this one. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateJobTest {
	private WupStandInServer server;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOffersAForcedUpdateThatCannotBeDismissed() throws Exception {
		// the server's newest build is forced on every older one
		File data = SettingJobsTest.upgradeData(tmp.newFolder(), "build", "999999", "forceBelow", "999999");
		server = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		// The stats give the root directory 100000 blocks in total, free and available, so there
		// is room for the package.
		ShadowStatFs.registerStats(ConfigUtils2.getRootDir(), 100000, 100000, 100000);
		Robolectric.buildActivity(MainActivity.class).setup();
		String warning = ResourceUtils.getString(ResourceIds.Strings.upgrade_dialog_warning);
		// Polls up to 300 rounds, each 100 ms of real time and 200 ms of looper time, until the
		// latest dialog holds the warning. A dialog without the warning does not end the wait.
		for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == null
				|| !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(warning)); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the forced update warns", texts(dialog.getWindow().getDecorView()).contains(warning));
		assertFalse("and cannot be dismissed", Shadows.shadowOf(dialog).isCancelable());
	}

	@After
	public void stopServer() {
		// Clears the server address before stopping the server, so later tests don't use the
		// stopped server.
		WupServerManager.setServerConfig("");
		if (server != null) {
			server.stop();
		}
	}
}
