/*
 * Holds seven dimension resource ids from R under their R names. Each is an id, so the sizes are
 * resolved by Resources at run time.
 */
package com.tencent.mtt.external.res.base.values;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Dimens {
	public static final int home_header_height = com.tencent.mttkankan.R.dimen.home_header_height;
	public static final int overlay_bar_height = com.tencent.mttkankan.R.dimen.overlay_bar_height;
	public static final int overlay_bar_width = com.tencent.mttkankan.R.dimen.overlay_bar_width;
	public static final int overlay_card_height = com.tencent.mttkankan.R.dimen.overlay_card_height;
	/**
	 * The card's width and height are separate dimens, so changing one leaves the other as set in
	 * res.
	 */
	public static final int overlay_card_width = com.tencent.mttkankan.R.dimen.overlay_card_width;
	public static final int overlay_close_button_size = com.tencent.mttkankan.R.dimen.overlay_close_button_size;
	public static final int overlay_edge_margin = com.tencent.mttkankan.R.dimen.overlay_edge_margin;
}
