/*
 * Holds one register or deregister request for a push callback; op stays -1 until set.
 */
package com.tencent.common.push;

public class PushEvent{
	public static final byte OP_REGISTER = 0;
	public static final byte OP_DEREGISTER = 1;
	
	public IPushResponseCallBack callBack;
	public String sessionId;
	public int appid;
	public byte op = -1;
}
