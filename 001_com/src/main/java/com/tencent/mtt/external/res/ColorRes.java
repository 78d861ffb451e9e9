package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ColorRes {
	public static final int shelf_divider = com.tencent.mttkankan.R.color.shelf_divider;
	public static final int shelf_title_bg = com.tencent.mttkankan.R.color.shelf_title_bg;
}
