package com.tencent.mtt.browser.push.service;

/**
 * The text of a push tip as the push protocol carries it. The stand-in server sends it as plain
 * text (or the tip markup RichParser reads), so it is shown as it came; null shows nothing.
 */
public class ProtocolDecoder {

	public static String decode(String text) {
		return text == null ? "" : text;
	}
}
