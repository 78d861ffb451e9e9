/*
 * Encodes a UniPacket with a servant, a function, a request id and three entries, checks that its
 * leading int equals its byte length, and decodes it back by class-name prefix.
 */
package com.taf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.search.network.MTT.SmartBox_AssociateData;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateRsp;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JceUniPacketTest {

	@Test
	public void packetRoundTripsThroughItsBytes() {
		SmartBox_AssociateRsp rsp = new SmartBox_AssociateRsp();
		rsp.keyword = "\u5929\u6c14";
		rsp.requestType = 3;
		rsp.dataList = new ArrayList<SmartBox_AssociateData>();
		SmartBox_AssociateData data = new SmartBox_AssociateData();
		data.type = 2;
		data.payload = new byte[] {1, 2, 3};
		rsp.dataList.add(data);

		UniPacket server = new UniPacket();
		server.setEncodeName("UTF-8");
		server.setServantName("smartboxsearch");
		server.setFuncName("getAssociateData");
		server.setRequestId(77);
		server.put("", 0);
		server.put("rsp", rsp);
		server.put("words", new ArrayList<String>(Arrays.asList("a", "b")));
		byte[] body = server.encode();
		assertEquals(body.length, java.nio.ByteBuffer.wrap(body).getInt());

		UniPacket client = new UniPacket();
		client.setEncodeName("UTF-8");
		client.setProtocolClassNamePrefs("com.tencent.mtt.search.network.MTT");
		client.decode(body);

		assertEquals("smartboxsearch", client.getServantName());
		assertEquals("getAssociateData", client.getFuncName());
		assertEquals(77, client.getRequestId());
		assertEquals(Integer.valueOf(0), client.get(""));
		SmartBox_AssociateRsp got = client.get("rsp");
		assertEquals("\u5929\u6c14", got.keyword);
		assertEquals(3, got.requestType);
		assertEquals(2, got.dataList.get(0).type);
		assertArrayEquals(new byte[] {1, 2, 3}, got.dataList.get(0).payload);
		assertEquals(Arrays.asList("a", "b"), client.get("words"));
		assertNull(client.get("absent"));
	}
}
