/*
 * Sends WUP requests through WUPTaskProxy to a JDK HttpServer bound to loopback on a port the
 * system picks. The server's handler decodes each UniPacket and replies with return code 0 and
 * "servant/name". When status is not 200 it sends that status with no body. Result turns the
 * callback interface into a latch, so a test can block until either outcome arrives.
 */
package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;
import com.taf.UniPacket;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A WUP request is encoded, POSTed to the server address (the override the server pushes wins) and
 * its reply reaches the request's callback; an HTTP failure reaches onWUPTaskFail with its code.
 * The server is a local one on 127.0.0.1 that answers each packet with its servant name.
 */
@RunWith(RobolectricTestRunner.class)
public class WUPTaskProxyTest {
	private HttpServer server;
	/**
	 * The handler runs on the server's threads, so the field is volatile to make the status a test
	 * sets visible there.
	 */
	private volatile int status = 200;

	static class Result implements IWUPRequestCallBack {
		/**
		 * Counted down by whichever callback fires, so await returns on the first outcome.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		WUPResponseBase response;
		int errorCode;

		public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase rsp) {
			response = rsp;
			done.countDown();
		}

		public void onWUPTaskFail(WUPRequestBase request) {
			errorCode = request.getErrorCode();
			done.countDown();
		}

		public IBinder asBinder() {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			UniPacket req = new UniPacket();
			req.decode(exchange.getRequestBody().readAllBytes());
			UniPacket rsp = new UniPacket();
			rsp.setServantName(req.getServantName());
			rsp.setFuncName(req.getFuncName());
			// The empty-named entry is what getReturnCode reads on the client side.
			rsp.put("", 0);
			rsp.put("rsp", req.getServantName() + "/" + (String) req.get("name"));
			byte[] out = status == 200 ? rsp.encode() : new byte[0];
			// A length of -1 tells HttpServer that no body follows, so a 500 goes out with no
			// content. A length of 0 would mean a chunked body instead.
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// Binding to port 0 lets the system choose the port; getAddress reports the one actually
		// bound.
		WupServerManager.setServerConfig("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		WupServerManager.setServerConfig("");
		server.stop(0);
	}

	@Test
	public void theServerPushedAddressOverridesTheConfiguredOne() {
		String local = "http://127.0.0.1:" + server.getAddress().getPort();
		assertEquals(local, WupServerManager.getServerAddress());
		WupServerManager.setServerConfig("");
		// With the config cleared, getServerAddress returns some other address; the test only
		// requires that it differs.
		assertNotEquals(local, WupServerManager.getServerAddress());
	}

	@Test
	public void aRequestReachesTheServerAndItsReplyTheCallback() throws Exception {
		Result result = new Result();
		WUPRequest request = new WUPRequest("echo", "say", result);
		request.put("name", "hello");
		// send returns as soon as the request is accepted; the reply comes back on another thread,
		// hence the latch.
		assertTrue(WUPTaskProxy.send(request));
		assertTrue(result.done.await(10, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(0), result.response.getReturnCode());
		assertEquals("echo/hello", result.response.get("rsp"));
	}

	@Test
	public void anHttpErrorReachesTheFailureCallback() throws Exception {
		status = 500;
		Result result = new Result();
		WUPRequest request = new WUPRequest("echo", "say", result);
		// Retry is switched off for this request, so the first 500 is expected to end it in
		// onWUPTaskFail.
		request.setNeedRetry(false);
		WUPTaskProxy.send(request);
		assertTrue(result.done.await(10, TimeUnit.SECONDS));
		assertEquals(WUPTaskProxy.ERROR_HTTP, result.errorCode);
	}
}
