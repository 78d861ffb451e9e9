/*
 * Each test starts a server with start(0) and stops it afterwards; call posts one encoded
 * key-value request, requires HTTP 200 and decodes the reply. The tests pin the upgrade flag by
 * build (1 for 6.8.0.2431, 2 for 6.0.0.2300, 0 for 6.8.0.2432), a login token tied to the GUID and
 * refused for a blank one, splash images, and the error codes for an unknown servant or function.
 */
package com.tencent.mtt.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import MTT.LoginReq;
import MTT.LoginRsp;
import MTT.SplashReq;
import MTT.SplashRsp;

import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.browser.update.model.UpgradeReq;
import com.tencent.mtt.browser.update.model.UpgradeRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The stand-in server answers the app's own encoded requests (WUPRequestBase) over HTTP. */
public class WupStandInServerTest {
	private WupStandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new WupStandInServer().start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private WUPResponseBase call(String servant, String func, String key, Object value) throws Exception {
		WUPRequestBase request = new WUPRequestBase(servant, func);
		request.put(key, value);
		WUPResponseBase response = new WUPResponseBase();
		response.decode(fetch(server.getAddress(), request.encode()), "UTF-8", null);
		return response;
	}

	private static byte[] fetch(String url, byte[] post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(post);
			out.close();
		}
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	private UpgradeRsp upgrade(String buildInfo) throws Exception {
		UpgradeReq req = new UpgradeReq();
		req.buildInfo = "PR=ADRQB&VE=" + buildInfo + "&API=35";
		WUPResponseBase response = call("upgrade", "upgrade", "upgradeReq", req);
		assertEquals(Integer.valueOf(0), response.getReturnCode());
		return (UpgradeRsp) response.get("upgradeRsp");
	}

	@Test
	public void upgradeOffersTheNewerBuildOnlyToOlderClients() throws Exception {
		UpgradeRsp older = upgrade("6.8.0.2431");
		assertEquals(1, older.updateFlag);
		assertTrue(older.fullApkUrl.startsWith(server.getAddress() + "/files/"));
		assertEquals(2, upgrade("6.0.0.2300").updateFlag);
		assertEquals(0, upgrade("6.8.0.2432").updateFlag);
	}

	@Test
	public void loginTokenFollowsTheGuidAndAnEmptyGuidIsRefused() throws Exception {
		LoginReq a = new LoginReq();
		a.guid = new byte[16];
		a.guid[0] = 1;
		LoginReq b = new LoginReq();
		b.guid = new byte[16];
		b.guid[0] = 2;
		String tokenA = ((LoginRsp) call("login", "login", "stLReq", a).get("stLRsp")).loginToken;
		assertEquals(tokenA, ((LoginRsp) call("login", "login", "stLReq", a).get("stLRsp")).loginToken);
		assertNotEquals(tokenA, ((LoginRsp) call("login", "login", "stLReq", b).get("stLRsp")).loginToken);
		b.guid = new byte[16];
		assertEquals(Integer.valueOf(WupStandInServer.ERR_DECODE), call("login", "login", "stLReq", b).getReturnCode());
	}

	@Test
	public void splashIsSentForTheScreenWhenNewerAndItsImageIsServed() throws Exception {
		SplashReq req = new SplashReq();
		req.screenWidth = 720;
		req.screenHeight = 1280;
		SplashRsp rsp = (SplashRsp) call("splash", "getSplash", "req", req).get("rsp");
		assertTrue(rsp.resourceUrl.endsWith("/splash_small.png"));
		assertArrayEquals(Files.readAllBytes(new File(WupStandInServer.DEFAULT_DATA_DIR, "files/splash/splash_small.png").toPath()),
				fetch(rsp.resourceUrl, null));

		req.configKey = rsp.configKey;
		req.configVersion = rsp.configVersion;
		assertEquals("", ((SplashRsp) call("splash", "getSplash", "req", req).get("rsp")).configVersion);
	}

	@Test
	public void unknownServantOrFunctionGetsAnErrorCode() throws Exception {
		assertEquals(Integer.valueOf(WupStandInServer.ERR_NO_SERVANT), call("nosuch", "call", "req", "x").getReturnCode());
		assertEquals(Integer.valueOf(WupStandInServer.ERR_NO_FUNC), call("upgrade", "nosuch", "req", "x").getReturnCode());
	}
}
