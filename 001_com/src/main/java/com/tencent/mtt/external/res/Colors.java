/*
 * Holds ten color resource ids from R under their R names. It is a different class from the Colors
 * classes in res.base.values and resources, so code that uses two of them must qualify one.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Colors {
	public static final int reader_menu_icon = com.tencent.mttkankan.R.color.reader_menu_icon;
	public static final int titlebar_divider = com.tencent.mttkankan.R.color.titlebar_divider;
	public static final int titlebar_icon_mask = com.tencent.mttkankan.R.color.titlebar_icon_mask;
	public static final int titlebar_icon_mask_pressed = com.tencent.mttkankan.R.color.titlebar_icon_mask_pressed;
	public static final int titlebar_text = com.tencent.mttkankan.R.color.titlebar_text;
	public static final int titlebar_text_compact = com.tencent.mttkankan.R.color.titlebar_text_compact;
	public static final int titlebar_text_disabled = com.tencent.mttkankan.R.color.titlebar_text_disabled;
	public static final int toolbar_icon_mask = com.tencent.mttkankan.R.color.toolbar_icon_mask;
	/**
	 * This is a separate id from toolbar_icon_mask, so each resolves to its own color entry, and
	 * callers choose between the two.
	 */
	public static final int toolbar_icon_mask_night = com.tencent.mttkankan.R.color.toolbar_icon_mask_night;
	public static final int toolbar_icon_mask_pressed = com.tencent.mttkankan.R.color.toolbar_icon_mask_pressed;
}
