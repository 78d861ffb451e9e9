/*
 * Stand-in for the payment SDK (com.tencent.midas): a request to buy game coins.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
