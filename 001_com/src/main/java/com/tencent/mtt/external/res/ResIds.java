/*
 * Holds eleven drawable resource ids from R. Some fields are renamed from the snake_case R names
 * into camelCase, such as addIcon for add_icon.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ResIds {
	/**
	 * The field name differs from the resource name, so a search of the res tree needs add_icon,
	 * not addIcon.
	 */
	public static final int addIcon = com.tencent.mttkankan.R.drawable.add_icon;
	public static final int after_read_button_bg = com.tencent.mttkankan.R.drawable.after_read_button_bg;
	public static final int after_read_button_bg_pressed = com.tencent.mttkankan.R.drawable.after_read_button_bg_pressed;
	public static final int arrow_back = com.tencent.mttkankan.R.drawable.arrow_back;
	public static final int backIcon = com.tencent.mttkankan.R.drawable.back_icon;
	/**
	 * These four share icons map to icon_share_done, icon_share_failed, icon_share_large and
	 * icon_share_progress in R.
	 */
	public static final int iconShareDone = com.tencent.mttkankan.R.drawable.icon_share_done;
	public static final int iconShareFailed = com.tencent.mttkankan.R.drawable.icon_share_failed;
	public static final int iconShareLarge = com.tencent.mttkankan.R.drawable.icon_share_large;
	public static final int iconShareProgress = com.tencent.mttkankan.R.drawable.icon_share_progress;
	public static final int no_network_image = com.tencent.mttkankan.R.drawable.no_network_image;
	public static final int title_back_icon = com.tencent.mttkankan.R.drawable.title_back_icon;
}
