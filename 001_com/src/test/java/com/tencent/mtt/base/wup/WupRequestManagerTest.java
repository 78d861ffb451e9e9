/*
 * Serves a fixed PreferencesRsp from a loopback HttpServer and asks WupRequestManager for
 * preferences. It then reads AppSettings to see where each pushed pair landed. The handler answers
 * every request the same way and adds a DNS TTL pair only when ttl is set. That lets the second
 * test push an empty value and check that the other pairs are still stored. Each TaskCallback
 * counts a latch down on success; onFailed does nothing, so a failed fetch shows up as an await
 * timeout.
 */
package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MTT.PreferencesKeyValue;
import MTT.PreferencesRsp;

import com.sun.net.httpserver.HttpServer;
import com.taf.UniPacket;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The preferences the server pushes (CMD_DOWN_PREFERENCES) land in the public settings under the
 * keys their readers use, and the batch that stages them is written out and ended.
 */
@RunWith(RobolectricTestRunner.class)
public class WupRequestManagerTest {
	private HttpServer server;
	/**
	 * When null, the ANDROID_DNS_TTL pair is left out of the response; any other value, empty
	 * included, is sent as it is.
	 */
	private String ttl;

	static PreferencesKeyValue pair(String key, String value) {
		PreferencesKeyValue kv = new PreferencesKeyValue();
		kv.key = key;
		kv.value = value;
		return kv;
	}

	@Before
	public void setUp() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			UniPacket req = new UniPacket();
			req.decode(exchange.getRequestBody().readAllBytes());
			PreferencesRsp prefs = new PreferencesRsp();
			prefs.keyValues = new ArrayList<PreferencesKeyValue>();
			// The TTL pair, when present, comes first, ahead of the pairs the tests assert on.
			if (ttl != null) prefs.keyValues.add(pair("ANDROID_DNS_TTL", ttl));
			prefs.keyValues.add(pair("ENABLE_QUA", "1"));
			prefs.keyValues.add(pair("DIRECT_USE_ADBLOCK", "1"));
			prefs.keyValues.add(pair("ANDROID_ENABLE_REPORT_DIRECT_URL", "1"));
			// updateTime 77 shows up later as key_preference_update_time; md5 is only filled in.
			prefs.updateTime = 77;
			prefs.md5 = "m5";
			UniPacket rsp = new UniPacket();
			rsp.setServantName(req.getServantName());
			rsp.setFuncName(req.getFuncName());
			rsp.put("", 0);
			rsp.put("rsp", prefs);
			byte[] out = rsp.encode();
			// Always status 200 with the encoded body's exact length, unlike the WUPTaskProxy test
			// server.
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		WupServerManager.setServerConfig("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		WupServerManager.setServerConfig("");
		server.stop(0);
	}

	@Test
	public void pushedPreferencesAreStoredForTheirReaders() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// requestPreferences returns true when the request is issued; the second argument is null
		// here.
		assertTrue(WupRequestManager.getInstance().requestPreferences(new TaskCallback() {
			public void onSucceeded(Object bindObject, Map<String, String> contextFeature) {
				done.countDown();
			}

			public void onFailed(Object bindObject) {
			}
		}, null));
		assertTrue(done.await(10, TimeUnit.SECONDS));

		AppSettings settings = AppSettings.getInstance();
		// Server keys are stored under different setting keys: ENABLE_QUA becomes key_enable_qua
		// and DIRECT_USE_ADBLOCK becomes key_can_use_adblock_under_direct.
		// ANDROID_ENABLE_REPORT_DIRECT_URL is read back through isReportEnabled.
		assertTrue(settings.getPreferences().getBoolean("key_enable_qua", false));
		assertTrue(settings.getPreferences().getBoolean("key_can_use_adblock_under_direct", false));
		assertTrue(settings.isReportEnabled());
		assertEquals(77, settings.getPreferences().getInt("key_preference_update_time", -1));
		// With the update time just stored, the preferences do not count as expired.
		assertFalse(settings.isPreferenceExpired());
		// The batch has ended: a setting made now is stored at once.
		settings.setBoolean("key_after_preferences", true);
		assertTrue(settings.getPreferences().getBoolean("key_after_preferences", false));
	}

	@Test
	public void anEmptyDnsTtlLeavesTheOtherPreferencesApplied() throws Exception {
		// An empty TTL is sent; the success wait and the ENABLE_QUA check show that the pairs
		// after it are still stored.
		ttl = "";
		final CountDownLatch done = new CountDownLatch(1);
		assertTrue(WupRequestManager.getInstance().requestPreferences(new TaskCallback() {
			public void onSucceeded(Object bindObject, Map<String, String> contextFeature) {
				done.countDown();
			}

			public void onFailed(Object bindObject) {
			}
		}, null));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(AppSettings.getInstance().getPreferences().getBoolean("key_enable_qua", false));
	}
}
