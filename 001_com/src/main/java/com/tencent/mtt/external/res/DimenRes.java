package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DimenRes {
	public static final int shelf_bar_height = com.tencent.mttkankan.R.dimen.shelf_bar_height;
	public static final int shelf_bar_shadow_height = com.tencent.mttkankan.R.dimen.shelf_bar_shadow_height;
	public static final int shelf_divider_height = com.tencent.mttkankan.R.dimen.shelf_divider_height;
	public static final int shelf_item_margin = com.tencent.mttkankan.R.dimen.shelf_item_margin;
	public static final int shelf_side_margin = com.tencent.mttkankan.R.dimen.shelf_side_margin;
}
