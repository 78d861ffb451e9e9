package com.tencent.mtt.external.resource.search.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class IntIds {
	public static final int search_input_hint = com.tencent.mttkankan.R.string.search_input_hint;
}
