/*
 * Holds seven color resource ids from R under their R names, apart from the same-named Colors
 * classes in res and resources.
 */
package com.tencent.mtt.external.res.base.values;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Colors {
	public static final int home_header_bg = com.tencent.mttkankan.R.color.home_header_bg;
	public static final int home_top_cloudy = com.tencent.mttkankan.R.color.home_top_cloudy;
	public static final int home_top_foggy = com.tencent.mttkankan.R.color.home_top_foggy;
	public static final int home_top_rainy = com.tencent.mttkankan.R.color.home_top_rainy;
	public static final int home_top_snowy = com.tencent.mttkankan.R.color.home_top_snowy;
	/**
	 * The five home_top colors are separate ids with no shared lookup here, so a caller chooses
	 * among them.
	 */
	public static final int home_top_sunny = com.tencent.mttkankan.R.color.home_top_sunny;
	public static final int overlay_mask_bg = com.tencent.mttkankan.R.color.overlay_mask_bg;
}
