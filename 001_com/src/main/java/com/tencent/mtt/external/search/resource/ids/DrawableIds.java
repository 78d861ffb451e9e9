package com.tencent.mtt.external.search.resource.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DrawableIds {
	public static final int k = com.tencent.mttkankan.R.drawable.search_drawable_k;
	public static final int l = com.tencent.mttkankan.R.drawable.search_drawable_l;
	public static final int n = com.tencent.mttkankan.R.drawable.search_drawable_n;
	public static final int q = com.tencent.mttkankan.R.drawable.search_drawable_q;
	public static final int r = com.tencent.mttkankan.R.drawable.search_drawable_r;
	public static final int s = com.tencent.mttkankan.R.drawable.search_drawable_s;
	public static final int t = com.tencent.mttkankan.R.drawable.search_drawable_t;
	public static final int u = com.tencent.mttkankan.R.drawable.search_drawable_u;
}
