package com.tencent.mtt.external.res.strings.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class IntIds {
	public static final int local_suggest_footer = com.tencent.mttkankan.R.string.local_suggest_footer;
	public static final int local_suggest_header = com.tencent.mttkankan.R.string.local_suggest_header;
}
