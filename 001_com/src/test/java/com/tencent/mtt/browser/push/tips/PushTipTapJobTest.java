/*
 * Starts MainActivity against a WupStandInServer whose push data gains one message line, then
 * waits for the PushTipsBubble that the pulled message produces. The test then checks two ways of
 * opening the message's page. The tip's own button is found as its ClickableView. The notification
 * tap is simulated with the extras a push notification's intent carries: from-where 32, internal
 * back, the app id and the message id.
 */
package com.tencent.mtt.browser.push.tips;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.push.center.PushCenter;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * A push message from the start: the pulled message shows as a tip over the page, whose button
 * opens the message's page; a tap on the message's notification (from-where 32) opens the page and
 * drops the app's held tip.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTipTapJobTest {
	/**
	 * The server is kept in a field so tearDown can stop it after either test; it stays null if a
	 * test fails before the server starts.
	 */
	private WupStandInServer server;

	/** Starts the browser with a server that pushes a message of app 101 for a page, and waits for its tip. */
	ActivityController<MainActivity> startWithPushedMessage() throws Exception {
		// The data is copied into a fresh temporary folder, so the appended line stays out of the
		// default data folder.
		File data = Files.createTempDirectory("standin").toFile();
		for (File f : new File(WupStandInServer.DEFAULT_DATA_DIR).listFiles()) {
			if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// With APPEND as its only option, Files.write throws if push.properties is missing, so the
		// default folder has to contain one.
		Files.write(new File(data, "push.properties").toPath(), "msg.1.url=http://news.example/today\n".getBytes(), StandardOpenOption.APPEND);
		server = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to about 30 seconds, because the tip is attached only after the server's
		// answer, which arrives on other threads, has been posted to the main looper.
		for (int i = 0; i < 300 && tip(main) == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("the pushed message shows as a tip", tip(main));
		return main;
	}

	/**
	 * Searches the whole decor view and returns null until the tip is attached.
	 */
	static PushTipsBubble tip(ActivityController<MainActivity> main) {
		return find(main.get().getWindow().getDecorView(), PushTipsBubble.class);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	@Test
	public void tipButtonOpensTheMessagesPage() throws Exception {
		ActivityController<MainActivity> main = startWithPushedMessage();
		find(tip(main), ClickableView.class).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://news.example/today", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	@Test
	public void notificationTapOpensThePageAndDropsTheAppsTip() throws Exception {
		ActivityController<MainActivity> main = startWithPushedMessage();
		// The held message belongs to app 101, and the tap intent below names the same app, so
		// that exactly this tip is dropped.
		assertEquals(101, PushCenter.getInstance().getPushList().get(0).appId);
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today")).putExtra("fromWhere", (byte) 32)
				.putExtra("internal_back", true).putExtra("appid", 101).putExtra("msgid", 1));
		ShadowLooper.idleMainLooper();
		assertEquals("http://news.example/today", TabWindowManager.getInstance().getCurrentWindow().getUrl());
		// The list is empty once app 101's held message has been removed by the tap.
		assertTrue("the app's held tip goes", PushCenter.getInstance().getPushList().isEmpty());
	}
}
