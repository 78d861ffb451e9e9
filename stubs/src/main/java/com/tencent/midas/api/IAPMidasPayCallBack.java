/*
 * Stand-in for the payment SDK (com.tencent.midas): the caller's callback for one payment.
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
	void MidasPayCallBack(APMidasResponse response);

	void MidasPayNeedLogin();
}
