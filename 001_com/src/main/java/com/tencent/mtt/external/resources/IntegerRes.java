package com.tencent.mtt.external.resources;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class IntegerRes {
	public static final int novel_purchase_from_content = com.tencent.mttkankan.R.integer.novel_purchase_from_content;
}
