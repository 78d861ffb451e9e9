package com.tencent.mtt.external.search.resource.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DimenIds {
	public static final int A = com.tencent.mttkankan.R.dimen.search_dimen_A;
	public static final int B = com.tencent.mttkankan.R.dimen.search_dimen_B;
	public static final int D = com.tencent.mttkankan.R.dimen.search_dimen_D;
	public static final int H = com.tencent.mttkankan.R.dimen.search_dimen_H;
	public static final int K = com.tencent.mttkankan.R.dimen.search_dimen_K;
	public static final int L = com.tencent.mttkankan.R.dimen.search_dimen_L;
	public static final int O = com.tencent.mttkankan.R.dimen.search_dimen_O;
	public static final int U = com.tencent.mttkankan.R.dimen.search_dimen_U;
	public static final int a = com.tencent.mttkankan.R.dimen.search_dimen_a;
	public static final int d = com.tencent.mttkankan.R.dimen.search_dimen_d;
	public static final int e = com.tencent.mttkankan.R.dimen.search_dimen_e;
	public static final int g = com.tencent.mttkankan.R.dimen.search_dimen_g;
	public static final int s = com.tencent.mttkankan.R.dimen.search_dimen_s;
	public static final int u = com.tencent.mttkankan.R.dimen.search_dimen_u;
	public static final int x = com.tencent.mttkankan.R.dimen.search_dimen_x;
}
