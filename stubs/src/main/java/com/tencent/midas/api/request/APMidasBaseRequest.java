/*
 * Stand-in for the payment SDK (com.tencent.midas): the fields of a payment request.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String acctType;
	public String saveValue;
	public int resId;
	public boolean isCanChange = true;
	public final MpInfo mpInfo = new MpInfo();

	public static class MpInfo {
		public String payChannel;
		public String discountType;
		public String discountUrl;
	}
}
