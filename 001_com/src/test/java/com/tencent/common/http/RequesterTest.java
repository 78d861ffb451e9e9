/*
 * Before each test, an HttpServer starts on a free loopback port. It records the last exchange and
 * its UTF-8 body and answers 201 with "ok" and the cookie sid=7. The tests send requests through
 * RequesterFactory and then check the recorded method, headers and body. The first test assigns
 * its own Plugged factory; the second uses the requesters the factory gives without assigning one.
 */
package com.tencent.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The requesters against a server on 127.0.0.1 that records what it receives. */
@RunWith(RobolectricTestRunner.class)
public class RequesterTest {

	private HttpServer server;
	/**
	 * The handler runs on the server's thread and the test reads on its own thread, hence the
	 * atomic references.
	 */
	private final AtomicReference<HttpExchange> seen = new AtomicReference<HttpExchange>();
	private final AtomicReference<String> seenBody = new AtomicReference<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;
					// The whole body is read before answering, so seenBody holds all of the post
					// data.
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
					seenBody.set(body.toString("UTF-8"));
					seen.set(ex);
					byte[] out = "ok".getBytes("UTF-8");
					ex.getResponseHeaders().add("Set-Cookie", "sid=7");
					// 201 tells the test's response apart from a default 200; the length is 2, the
					// bytes of "ok".
					ex.sendResponseHeaders(201, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					// handle declares no checked exceptions, so they are wrapped.
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		// The "/" context also serves "/path".
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/path";
	}

	/** As the app plugs its requesters in: the client one adds Q headers and cookies, the plain one the User-Agent. */
	private static class Plugged implements RequesterFactory.GetRequesterInterface {
		/**
		 * Set by the client requester's setCookie with the response headers.
		 */
		Map<String, List<String>> cookiesStored;

		@Override
		public Requester getHttpClientRequester() {
			return new HttpClientRequesterBase() {
				@Override
				protected void fillCookies() {
					mHttpRequest.setHeader("Cookie", "a=1");
				}

				@Override
				protected void fillQHeaders() {
					mHttpRequest.setHeader("Q-GUID", "guid-1");
				}

				@Override
				protected void fillUserAgent() {
					// Copies the agent given to setUserAgent into the header, so "UA/1" arrives.
					mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
				}

				@Override
				public void setCookie(Map<String, List<String>> headers) {
					cookiesStored = headers;
				}
			};
		}

		@Override
		public Requester getHttpRequester() {
			return new HttpRequesterBase() {
				@Override
				protected void fillUserAgent() {
					mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
				}

				@Override
				protected void setCookie() {
				}
			};
		}

		@Override
		public MttRequestBase getMttRequestBase() {
			return new MttRequestBase();
		}
	}

	@Test
	public void clientRequesterSendsItsHeadersAndBodyAndHandsBackCookies() throws Exception {
		Plugged plugged = new Plugged();
		// Assigns the factory that getRequester and getMttRequestBase draw from.
		RequesterFactory.sGetRequesterInterface = plugged;
		Requester requester = RequesterFactory.getRequester(RequesterFactory.TYPE_HTTP_CLIENT);
		MttRequestBase request = RequesterFactory.getMttRequestBase();
		request.setUrl(url());
		request.setMethod(MttRequestBase.METHOD_POST);
		request.setUserAgent("UA/1");
		request.addHeader("Referer", "http://r.example/");
		request.setPostData("k=v".getBytes("UTF-8"));
		try {
			MttResponse response = requester.execute(request);
			assertEquals(201, response.getStatusCode());
			// The buffer's position is the byte count, so array() is read up to position().
			ByteBuffer body = FileUtils.toByteArray(response.getInputStream());
			assertEquals("ok", new String(body.array(), 0, body.position(), "UTF-8"));
		} finally {
			// Closed in finally, so the requester is released even when an assertion fails.
			requester.close();
		}
		HttpExchange ex = seen.get();
		assertEquals("POST", ex.getRequestMethod());
		assertEquals("guid-1", ex.getRequestHeaders().getFirst("Q-GUID"));
		assertEquals("a=1", ex.getRequestHeaders().getFirst("Cookie"));
		assertEquals("UA/1", ex.getRequestHeaders().getFirst("User-Agent"));
		assertEquals("http://r.example/", ex.getRequestHeaders().getFirst("Referer"));
		assertEquals("k=v", seenBody.get());
		boolean cookieHandedBack = false;
		// The header name's case may vary, so it is compared ignoring case, and any matching entry
		// sets the flag.
		for (Map.Entry<String, List<String>> h : plugged.cookiesStored.entrySet()) {
			cookieHandedBack |= "Set-Cookie".equalsIgnoreCase(h.getKey()) && h.getValue().contains("sid=7");
		}
		assertTrue(cookieHandedBack);
	}

	@Test
	public void theAppsRequestersSendTheirHeaders() throws Exception {
		// as the app (MttApplication) plugs them in; Q-UA as the server's ENABLE_QUA turns it on
		AppSettings.getInstance().putBoolean2("key_enable_qua", true);
		Requester client = RequesterFactory.getRequester(RequesterFactory.TYPE_HTTP_CLIENT);
		MttRequestBase request = RequesterFactory.getMttRequestBase();
		request.setUrl(url());
		request.setUserAgent("UA/1");
		try {
			assertEquals(201, client.execute(request).getStatusCode());
		} finally {
			client.close();
		}
		// Q-UA carries the default user agent and Q-UA2 the client's Qua2 value, beside the
		// request's own User-Agent.
		assertEquals(UserAgentUtils2.getDefaultUserAgent(), seen.get().getRequestHeaders().getFirst("Q-UA"));
		assertEquals(ClientIdProvider.getQua2(), seen.get().getRequestHeaders().getFirst("Q-UA2"));
		assertEquals("UA/1", seen.get().getRequestHeaders().getFirst("User-Agent"));
		assertEquals("no Q-GUID to an untrusted host", null, seen.get().getRequestHeaders().getFirst("Q-GUID"));

		// Type 0 gives the plain requester. Its request sets no method and arrives as GET, without
		// Q-UA2.
		Requester plain = RequesterFactory.getRequester(0);
		request = RequesterFactory.getMttRequestBase();
		request.setUrl(url());
		request.setUserAgent("UA/2");
		try {
			assertEquals(201, plain.execute(request).getStatusCode());
		} finally {
			plain.close();
		}
		assertEquals("GET", seen.get().getRequestMethod());
		assertEquals("UA/2", seen.get().getRequestHeaders().getFirst("User-Agent"));
		assertEquals(null, seen.get().getRequestHeaders().getFirst("Q-UA2"));
	}
}
