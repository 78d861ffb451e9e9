package com.tencent.mtt.boot.browser;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * The main menu's exit item ends the browser: the main activity finishes, the session is stored as
 * ended cleanly, and the process is killed (Robolectric records the kill instead of doing it).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitJobTest {
	private int bootStatus;

	@After
	public void nextStartInThisJvm() {
		// A real exit ends the process and its singletons with it; here the next test starts in the same JVM.
		BrowserBootManager.getInstance().bootStatus = bootStatus;
	}

	@Test
	public void exitItemFinishesStoresCleanEndAndEndsProcess() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		bootStatus = BrowserBootManager.getInstance().bootStatus;
		new OpenRequest("http://page.example/a.html").setRequestType(1).open();
		ShadowLooper.idleMainLooper();
		TabWindowManager twm = TabWindowManager.getInstance();
		find(twm.getRootLayout(), BrowserToolBar.class).findViewById(104).performClick();
		ShadowLooper.idleMainLooper();
		find(twm.getRootLayout(), BrowserMenuView.class).findViewById(107).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue("the main activity finishes", controller.get().isFinishing());
		assertFalse("the session is stored as ended cleanly", controller.get()
				.getSharedPreferences("recover", Context.MODE_PRIVATE).getBoolean("running", true));
		assertTrue("the process is ended", ShadowProcess.wasKilled(Process.myPid()));
	}
}
