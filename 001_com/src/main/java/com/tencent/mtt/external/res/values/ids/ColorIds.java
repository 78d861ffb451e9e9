/*
 * Holds five color resource ids from R under their R names.
 */
package com.tencent.mtt.external.res.values.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ColorIds {
	public static final int shortcut_button_background = com.tencent.mttkankan.R.color.shortcut_button_background;
	/**
	 * The numbered shortcut colors are separate fields, not an array, so nothing here indexes them
	 * by number.
	 */
	public static final int shortcut_color_type_1 = com.tencent.mttkankan.R.color.shortcut_color_type_1;
	public static final int shortcut_color_type_2 = com.tencent.mttkankan.R.color.shortcut_color_type_2;
	public static final int shortcut_color_type_3 = com.tencent.mttkankan.R.color.shortcut_color_type_3;
	public static final int shortcut_color_type_4 = com.tencent.mttkankan.R.color.shortcut_color_type_4;
}
