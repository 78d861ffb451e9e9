package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class IntegerRes {
	public static final int purchaseEntryValue = com.tencent.mttkankan.R.integer.purchaseEntryValue;
}
