/*
 * Maps names to the search_dimen_ ids of com.tencent.mttkankan.R; only A and u keep their letter,
 * and the rest carry descriptive names. Each is a dimension id, resolved to pixels by
 * getDimensionPixelSize or getDimension.
 */
package com.tencent.mtt.external.search.resource.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DimenIds {
	public static final int A = com.tencent.mttkankan.R.dimen.search_dimen_A;
	public static final int wordBarItemGap = com.tencent.mttkankan.R.dimen.search_dimen_B;
	/**
	 * hotWordsTitleTopMargin is search_dimen_D and hotWordsTitleTextSize is search_dimen_d: they
	 * are different resources whose names differ only in case.
	 */
	public static final int hotWordsTitleTopMargin = com.tencent.mttkankan.R.dimen.search_dimen_D;
	public static final int labelMargin = com.tencent.mttkankan.R.dimen.search_dimen_H;
	public static final int labelTextSize = com.tencent.mttkankan.R.dimen.search_dimen_K;
	public static final int labelCornerRadius = com.tencent.mttkankan.R.dimen.search_dimen_L;
	public static final int hotWordsTitleBottomMargin = com.tencent.mttkankan.R.dimen.search_dimen_O;
	/**
	 * Likewise wordBarTextSize uses search_dimen_U, while the field u uses search_dimen_u.
	 */
	public static final int wordBarTextSize = com.tencent.mttkankan.R.dimen.search_dimen_U;
	public static final int wordBarItemTextSize = com.tencent.mttkankan.R.dimen.search_dimen_a;
	public static final int hotWordsTitleTextSize = com.tencent.mttkankan.R.dimen.search_dimen_d;
	public static final int hotWordTextSize = com.tencent.mttkankan.R.dimen.search_dimen_e;
	public static final int ellipsisTextSize = com.tencent.mttkankan.R.dimen.search_dimen_g;
	public static final int wordBarItemSize = com.tencent.mttkankan.R.dimen.search_dimen_s;
	public static final int u = com.tencent.mttkankan.R.dimen.search_dimen_u;
	public static final int hotWordBottomMargin = com.tencent.mttkankan.R.dimen.search_dimen_x;
}
