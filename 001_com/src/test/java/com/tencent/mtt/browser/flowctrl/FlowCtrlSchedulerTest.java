/*
 * Checks that a refused flow-control request is saved and delays the next one, using a local
 * WupStandInServer. setUp writes a properties file that makes that server refuse the upgrade scene
 * with a 30-second delay, points the app's server address at the server, and removes stored tasks
 * of type 3. The test posts a request, polls the task store until the refusal appears, then asks
 * again before the retry time and checks that the server logged one request. tearDown clears the
 * address and stops the server.
 */
package com.tencent.mtt.browser.flowctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A deferred upgrade download asks the server (downflowctrl on the stand-in) whether it may
 * start; a refusal is stored with its retry time, and no new request goes out before that time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowCtrlSchedulerTest {
	WupStandInServer server;

	@Before
	public void setUp() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		File data = Files.createTempDirectory("flowctrl").toFile();
		Files.write(new File(data, "downflowctrl.properties").toPath(),
				"scene.upgrade.maxDelays=3\nscene.upgrade.delaySeconds=30\n".getBytes(StandardCharsets.UTF_8));
		// The server is built on the directory holding the properties file just written, and its
		// address is handed to WupServerManager so the scheduler's requests reach it.
		server = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		FlowCtrlTaskStore.removeTasksByType((byte) 3);
	}

	@After
	public void tearDown() {
		WupServerManager.setServerConfig("");
		server.stop();
	}

	@Test
	public void refusalIsStoredAndHoldsBackTheNextRequest() throws Exception {
		long before = System.currentTimeMillis();
		FlowCtrlScheduler.getInstance().postRequest((byte) 1, "http://127.0.0.1/full.apk");
		FlowCtrlTask task = null;
		// The request is answered off the test thread, so the store is polled up to 300 times at
		// 100 ms, about 30 seconds, before giving up.
		for (int i = 0; i < 300 && task == null; i++) {
			Thread.sleep(100);
			task = FlowCtrlTaskStore.findTask((byte) 1);
		}
		assertNotNull("the refusal was stored", task);
		assertEquals(1, task.flowCtrlNum);
		// The stored retry time must lie at least the configured 30 seconds (30000 ms) after the
		// clock reading taken before posting.
		assertTrue(task.timeToExecute >= before + 30000);

		// This second call falls before the stored retry time, so the server's log must still hold
		// only the first request, logged as upgrade:0.
		FlowCtrlScheduler.getInstance().requestFlowCtrl((byte) 1, "http://127.0.0.1/full.apk");
		assertEquals(Arrays.<Object>asList("upgrade:0"), server.received("downflowctrl/getDownFlowCtrlInfo"));
	}
}
