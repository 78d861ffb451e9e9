/*
 * Holds six drawable resource ids from R under their R names, separate from the same-named
 * Drawables classes in res and resources.
 */
package com.tencent.mtt.external.res.base.values;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Drawables {
	/**
	 * Each home_bg id is its own drawable, and nothing here maps one to another.
	 */
	public static final int home_bg_cloudy = com.tencent.mttkankan.R.drawable.home_bg_cloudy;
	public static final int home_bg_foggy = com.tencent.mttkankan.R.drawable.home_bg_foggy;
	public static final int home_bg_rainy = com.tencent.mttkankan.R.drawable.home_bg_rainy;
	public static final int home_bg_snowy = com.tencent.mttkankan.R.drawable.home_bg_snowy;
	public static final int home_bg_sunny = com.tencent.mttkankan.R.drawable.home_bg_sunny;
	public static final int overlay_close = com.tencent.mttkankan.R.drawable.overlay_close;
}
