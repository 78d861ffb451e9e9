package com.tencent.mtt.browser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import MTT.FastLinkPushCmdS;

import org.junit.Test;

/** A push message's JCE body decodes into its struct; an empty or broken body gives null. */
public class PushMessageParserTest {

	@Test
	public void decodesWhatWasEncodedAndRefusesGarbage() {
		FastLinkPushCmdS cmd = new FastLinkPushCmdS();
		cmd.cmdType = 3;
		FastLinkPushCmdS back = PushMessageParser.parse(FastLinkPushCmdS.class, PushMessageParser.toBytes(cmd));
		assertEquals(3, back.cmdType);

		assertNull(PushMessageParser.parse(FastLinkPushCmdS.class, null));
		assertNull(PushMessageParser.parse(FastLinkPushCmdS.class, new byte[] { 0x06, 0x05, 0x61 }));
	}
}
