/*
 * Holds nineteen drawable resource ids from R under their R names. The class shares its simple
 * name with res.base.values.Drawables and resources.Drawables, so a file that needs two of them
 * must use a qualified name for one.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Drawables {
	public static final int reader_menu_open_with = com.tencent.mttkankan.R.drawable.reader_menu_open_with;
	public static final int titlebar_back = com.tencent.mttkankan.R.drawable.titlebar_back;
	public static final int titlebar_back_compact = com.tencent.mttkankan.R.drawable.titlebar_back_compact;
	/**
	 * Pressed variants such as this one are separate drawables. This class pairs them with the
	 * normal image only by name, so switching between the normal and pressed image is up to the
	 * caller.
	 */
	public static final int titlebar_back_compact_pressed = com.tencent.mttkankan.R.drawable.titlebar_back_compact_pressed;
	public static final int titlebar_bg = com.tencent.mttkankan.R.drawable.titlebar_bg;
	public static final int titlebar_right_compact = com.tencent.mttkankan.R.drawable.titlebar_right_compact;
	public static final int titlebar_right_compact_pressed = com.tencent.mttkankan.R.drawable.titlebar_right_compact_pressed;
	public static final int toolbar_back = com.tencent.mttkankan.R.drawable.toolbar_back;
	public static final int toolbar_bg = com.tencent.mttkankan.R.drawable.toolbar_bg;
	public static final int toolbar_bookmark = com.tencent.mttkankan.R.drawable.toolbar_bookmark;
	public static final int toolbar_forward = com.tencent.mttkankan.R.drawable.toolbar_forward;
	public static final int toolbar_home = com.tencent.mttkankan.R.drawable.toolbar_home;
	public static final int toolbar_menu = com.tencent.mttkankan.R.drawable.toolbar_menu;
	public static final int toolbar_page_num = com.tencent.mttkankan.R.drawable.toolbar_page_num;
	public static final int toolbar_settings = com.tencent.mttkankan.R.drawable.toolbar_settings;
	public static final int toolbar_share = com.tencent.mttkankan.R.drawable.toolbar_share;
	public static final int toolbar_tts = com.tencent.mttkankan.R.drawable.toolbar_tts;
	public static final int toolbar_zoom = com.tencent.mttkankan.R.drawable.toolbar_zoom;
	/**
	 * Like every field here, this is copied from R. If R's fields are final constants, javac
	 * inlines the number into callers, and those callers need recompiling whenever R is
	 * regenerated.
	 */
	public static final int toolbar_zoom_out = com.tencent.mttkankan.R.drawable.toolbar_zoom_out;
}
