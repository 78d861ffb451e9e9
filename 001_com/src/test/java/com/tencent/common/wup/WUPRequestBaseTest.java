/*
 * Checks the WUP request and response wrappers against the UniPacket codec. One test encodes a
 * request, decodes it as a server would, and checks its servant, function and parameter. It then
 * builds a reply packet and reads it back through WUPResponseBase. The other test fires a
 * request's fail and success notifications and records what its callback receives.
 */
package com.tencent.common.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.IBinder;

import com.taf.UniPacket;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WUPRequestBaseTest {

	@Test
	public void requestPacketCarriesServantAndParamsAndReplyIsReadByName() throws Exception {
		WUPRequestBase request = new WUPRequestBase("splash", "getSplash");
		request.put("req", "payload");
		UniPacket atServer = new UniPacket();
		atServer.decode(request.encode());
		assertEquals("splash", atServer.getServantName());
		assertEquals("getSplash", atServer.getFuncName());
		assertEquals("payload", atServer.get("req"));

		UniPacket reply = new UniPacket();
		reply.setServantName("splash");
		reply.setFuncName("getSplash");
		// The value stored under the empty name is what getReturnCode reads, so 1013 here comes
		// back as the return code.
		reply.put("", 1013);
		reply.put("rsp", "answer");
		WUPResponseBase response = new WUPResponseBase();
		response.decode(reply.encode(), "UTF-8", null);
		assertEquals(Integer.valueOf(1013), response.getReturnCode());
		assertEquals("answer", response.get("rsp"));
		// A name the reply never carried reads as null instead of throwing.
		assertNull(response.get("missing"));
	}

	@Test
	public void outcomesReachTheCallbackWithTheFailure() {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		WUPRequestBase request = new WUPRequestBase("login", "login", new IWUPRequestCallBack() {
			@Override
			public IBinder asBinder() {
				return null;
			}

			@Override
			public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
				got.set(rsp);
			}

			@Override
			public void onWUPTaskFail(WUPRequestBase req) {
				// Joining reason and code into one string lets a single assertion check that
				// notifyFail set both on the request before the callback ran.
				got.set(req.getFailedReason() + "/" + req.getErrorCode());
			}
		});
		request.notifyFail(-2001, "timeout");
		assertEquals("timeout/-2001", got.get());
		WUPResponseBase response = new WUPResponseBase();
		// Success after a failure on the same request still reaches the callback and replaces the
		// recorded string with the response object itself.
		request.notifySuccess(response);
		assertSame(response, got.get());
	}
}
