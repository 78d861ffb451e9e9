/*
 * Holds six color resource ids copied from the app's R class, each under the same name as its R
 * field.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ColorIds {
	/**
	 * Deleting or renaming this color resource removes the R field, and this class then stops
	 * compiling.
	 */
	public static final int after_read_background = com.tencent.mttkankan.R.color.after_read_background;
	public static final int after_read_button_text = com.tencent.mttkankan.R.color.after_read_button_text;
	public static final int after_read_button_text_pressed = com.tencent.mttkankan.R.color.after_read_button_text_pressed;
	public static final int after_read_title_text = com.tencent.mttkankan.R.color.after_read_title_text;
	public static final int after_read_title_text_secondary = com.tencent.mttkankan.R.color.after_read_title_text_secondary;
	public static final int after_read_top_color = com.tencent.mttkankan.R.color.after_read_top_color;
}
