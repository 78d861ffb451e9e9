/*
 * Stand-in for the payment SDK (com.tencent.midas): payment is a service that is not rebuilt.
 * The result of one payment: 0 paid; any other code is a failure.
 */
package com.tencent.midas.api;

public class APMidasResponse {
	public static final int PAYRESULT_SUCC = 0;
	public static final int PAYRESULT_ERROR = -1;
	public static final int PAYRESULT_CANCEL = 2;

	public int resultCode = PAYRESULT_ERROR;
	public String resultMsg = "";
}
