/*
 * Holds eight dimension resource ids from R under their R names. Those names mix camelCase and
 * snake_case, as in cardPaddingHorizontal beside clear_button_height.
 */
package com.tencent.mtt.external.res.values.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DimenIds {
	/**
	 * This is the only camelCase name in the class. The R field is spelled the same way, so the
	 * resource must be declared under that exact name.
	 */
	public static final int cardPaddingHorizontal = com.tencent.mttkankan.R.dimen.cardPaddingHorizontal;
	public static final int clear_button_height = com.tencent.mttkankan.R.dimen.clear_button_height;
	public static final int clear_button_text_size = com.tencent.mttkankan.R.dimen.clear_button_text_size;
	public static final int item_divider_margin = com.tencent.mttkankan.R.dimen.item_divider_margin;
	public static final int shortcut_bar_height = com.tencent.mttkankan.R.dimen.shortcut_bar_height;
	public static final int shortcut_bar_padding = com.tencent.mttkankan.R.dimen.shortcut_bar_padding;
	public static final int shortcut_icon_size = com.tencent.mttkankan.R.dimen.shortcut_icon_size;
	public static final int shortcut_text_size = com.tencent.mttkankan.R.dimen.shortcut_text_size;
}
