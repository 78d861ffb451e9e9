package com.tencent.mtt.external.res.values.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class StringIds {
	public static final int clear_button_text_color = com.tencent.mttkankan.R.color.clear_button_text_color;
	public static final int shortcut_icon = com.tencent.mttkankan.R.string.shortcut_icon;
}
