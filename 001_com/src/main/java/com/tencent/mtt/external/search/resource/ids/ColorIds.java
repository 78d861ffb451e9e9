/*
 * Maps short or descriptive names to the search_color_ ids of com.tencent.mttkankan.R; each field
 * holds a color id, which Resources.getColor turns into the actual color. The upper-case fields A
 * to Q map to the resource with the same upper-case suffix, and h and s to z map to the same
 * lower-case one.
 */
package com.tencent.mtt.external.search.resource.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ColorIds {
	public static final int A = com.tencent.mttkankan.R.color.search_color_A;
	public static final int B = com.tencent.mttkankan.R.color.search_color_B;
	public static final int C = com.tencent.mttkankan.R.color.search_color_C;
	/**
	 * search_color_D here and search_color_d under ellipsisTextColor are separate R fields,
	 * because their names differ in case.
	 */
	public static final int D = com.tencent.mttkankan.R.color.search_color_D;
	public static final int E = com.tencent.mttkankan.R.color.search_color_E;
	public static final int F = com.tencent.mttkankan.R.color.search_color_F;
	/**
	 * Likewise G is search_color_G, while wordBarColor holds the separate search_color_g.
	 */
	public static final int G = com.tencent.mttkankan.R.color.search_color_G;
	public static final int H = com.tencent.mttkankan.R.color.search_color_H;
	public static final int I = com.tencent.mttkankan.R.color.search_color_I;
	public static final int J = com.tencent.mttkankan.R.color.search_color_J;
	public static final int K = com.tencent.mttkankan.R.color.search_color_K;
	public static final int L = com.tencent.mttkankan.R.color.search_color_L;
	public static final int M = com.tencent.mttkankan.R.color.search_color_M;
	public static final int N = com.tencent.mttkankan.R.color.search_color_N;
	public static final int O = com.tencent.mttkankan.R.color.search_color_O;
	public static final int P = com.tencent.mttkankan.R.color.search_color_P;
	public static final int Q = com.tencent.mttkankan.R.color.search_color_Q;
	/**
	 * Two lower-case resources go under descriptive names instead of their letters, so this class
	 * has no field named d or g.
	 */
	public static final int ellipsisTextColor = com.tencent.mttkankan.R.color.search_color_d;
	public static final int wordBarColor = com.tencent.mttkankan.R.color.search_color_g;
	public static final int h = com.tencent.mttkankan.R.color.search_color_h;
	public static final int s = com.tencent.mttkankan.R.color.search_color_s;
	public static final int t = com.tencent.mttkankan.R.color.search_color_t;
	public static final int u = com.tencent.mttkankan.R.color.search_color_u;
	public static final int v = com.tencent.mttkankan.R.color.search_color_v;
	public static final int w = com.tencent.mttkankan.R.color.search_color_w;
	public static final int x = com.tencent.mttkankan.R.color.search_color_x;
	public static final int y = com.tencent.mttkankan.R.color.search_color_y;
	public static final int z = com.tencent.mttkankan.R.color.search_color_z;
}
