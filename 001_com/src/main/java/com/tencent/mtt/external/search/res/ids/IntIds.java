/*
 * Despite the class name, every field here is a string id from R.string, the searchEntranceIcon
 * ones included, so each resolves through Resources.getString rather than getInteger.
 */
package com.tencent.mtt.external.search.res.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class IntIds {
	public static final int searchEntranceIcon1 = com.tencent.mttkankan.R.string.searchEntranceIcon1;
	public static final int searchEntranceIcon2 = com.tencent.mttkankan.R.string.searchEntranceIcon2;
	public static final int searchEntranceIcon3 = com.tencent.mttkankan.R.string.searchEntranceIcon3;
	public static final int searchEntranceTitle1 = com.tencent.mttkankan.R.string.searchEntranceTitle1;
	public static final int searchEntranceTitle2 = com.tencent.mttkankan.R.string.searchEntranceTitle2;
	public static final int searchEntranceTitle3 = com.tencent.mttkankan.R.string.searchEntranceTitle3;
}
