/*
 * Starts BrowserSdkService with two different intents, each time after booting MainActivity so
 * that the app's singletons exist. With the daemon action the service must start
 * PushRemoteService; the test then runs that service itself and reads the push_registry
 * preferences it writes. With the WUP action, onBind must return a WupBinder whose send delivers a
 * request to a local WupStandInServer, whose address replaces the app's server config for that
 * test.
 */
package com.tencent.mtt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.WupBinder;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK service from the start: the daemon's intent starts the push service, which registers
 * the browser for push messages as activated by the daemon; another process's WUP request sent
 * through the service's WUP binder reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSdkServiceJobsTest {
	@Test
	public void daemonIntentStartsPushServiceThatRegisters() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		Application app = RuntimeEnvironment.getApplication();
		// Clears the services started during boot, so the next recorded service is the one started
		// for the daemon intent.
		Shadows.shadowOf(app).clearStartedServices();
		Intent daemon = new Intent("com.tencent.mttkankan.ACTION_DAEMON_ACTIVE_PUSH").setPackage(app.getPackageName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(BrowserSdkService.class, daemon).create().startCommand(0, 1);
		Intent push = null;
		// Polls every 100 ms for up to 30 seconds, because the service may start the push service
		// from another thread.
		for (int i = 0; i < 300 && push == null; i++) {
			Thread.sleep(100);
			push = Shadows.shadowOf(app).getNextStartedService();
		}
		assertNotNull("the push service is started", push);
		assertEquals(PushRemoteService.class.getName(), push.getComponent().getClassName());
		// Taken before the push service runs, so a stored time at or after it shows that this run
		// wrote the registration.
		long before = System.currentTimeMillis();
		Robolectric.buildService(PushRemoteService.class, push).create().startCommand(0, 1);
		android.content.SharedPreferences reg = app.getSharedPreferences("push_registry", Context.MODE_PRIVATE);
		// -1 is the default if nothing was stored. The value 1 is the one the test expects for a
		// registration activated by the daemon.
		assertEquals("registered as activated by the daemon", 1, reg.getInt("type", -1));
		assertTrue(reg.getLong("time", 0) >= before);
	}

	@Test
	public void wupBinderSendsAnotherProcesssRequest() throws Exception {
		// start(0) lets the server choose a free port, and the finally block stops it even when an
		// assertion fails.
		WupStandInServer server = new WupStandInServer().start(0);
		try {
			WupServerManager.setServerConfig(server.getAddress());
			Robolectric.buildActivity(MainActivity.class).setup();
			ShadowLooper.idleMainLooper();
			Intent bind = new Intent("com.tencent.mttkankan.ACTION_WUP").setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// onBind is called directly and its result cast to WupBinder, so any other binder type
			// fails with a ClassCastException.
			WupBinder binder = (WupBinder) Robolectric.buildService(BrowserSdkService.class, bind).create().get().onBind(bind);
			WUPRequest request = new WUPRequest("push", "registerToken");
			request.put("guid", "client-guid");
			request.put("type", "sdk");
			request.put("value", Integer.valueOf(7));
			assertTrue(binder.send(request));
			// Polls the server's record of push/registerToken requests for up to 30 seconds until
			// it contains sdk:7, the type and value put into the request.
			for (int i = 0; i < 300 && !server.received("push/registerToken").contains("sdk:7"); i++) {
				Thread.sleep(100);
			}
			assertTrue(server.received("push/registerToken").toString(), server.received("push/registerToken").contains("sdk:7"));
		} finally {
			server.stop();
		}
	}
}
