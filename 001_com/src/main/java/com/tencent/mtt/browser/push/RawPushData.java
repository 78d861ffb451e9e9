package com.tencent.mtt.browser.push;

/**
 * A push message as it came from the push channel: the app it is for, its id and its JCE body.
 */
public class RawPushData {
	public int appId;
	public int msgId;
	public byte[] data;

	public RawPushData(int appId, int msgId, byte[] data) {
		this.appId = appId;
		this.msgId = msgId;
		this.data = data;
	}
}
