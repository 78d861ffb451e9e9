/*
 * Stand-in for the payment SDK (com.tencent.midas): a request to buy goods through a token URL.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
	public String goodsTokenUrl;
	public int tokenType;
}
