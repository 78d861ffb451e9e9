/*
 * Maps names to search_drawable_ ids of com.tencent.mttkankan.R; k, l and n appear under
 * descriptive names, q to u appear under their own letters, and each id resolves through
 * getDrawable.
 */
package com.tencent.mtt.external.search.resource.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DrawableIds {
	public static final int wordBarLeftBackground = com.tencent.mttkankan.R.drawable.search_drawable_k;
	public static final int wordBarRightBackground = com.tencent.mttkankan.R.drawable.search_drawable_l;
	/**
	 * The int is an id, not a drawable; pass it to setImageResource or resolve it first.
	 */
	public static final int imagePlaceholder = com.tencent.mttkankan.R.drawable.search_drawable_n;
	public static final int q = com.tencent.mttkankan.R.drawable.search_drawable_q;
	public static final int r = com.tencent.mttkankan.R.drawable.search_drawable_r;
	public static final int s = com.tencent.mttkankan.R.drawable.search_drawable_s;
	public static final int t = com.tencent.mttkankan.R.drawable.search_drawable_t;
	public static final int u = com.tencent.mttkankan.R.drawable.search_drawable_u;
}
