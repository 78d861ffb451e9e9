/*
 * Stand-in for the messenger (chat app) SDK, com.tencent.mm.sdk: sign-in and sharing through the
 * chat app are services that are not rebuilt. The answer the chat app gives to a share or login
 * request: errCode (0 ok, -2 cancelled by the user, other codes failed) and, for a login, its code.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_COMM = -1;
	public static final int ERR_USER_CANCEL = -2;
	public static final int ERR_SENT_FAILED = -3;
	public static final int ERR_AUTH_DENIED = -4;

	public int errCode = ERR_USER_CANCEL;
	public String errStr;
	public String transaction;
	public String code;

	public int getType() {
		return 0;
	}
}
