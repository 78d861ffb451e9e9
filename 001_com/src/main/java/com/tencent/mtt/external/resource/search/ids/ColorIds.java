package com.tencent.mtt.external.resource.search.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ColorIds {
	public static final int search_card_action_icon = com.tencent.mttkankan.R.color.search_card_action_icon;
	public static final int search_card_action_icon_pressed = com.tencent.mttkankan.R.color.search_card_action_icon_pressed;
	public static final int search_card_icon = com.tencent.mttkankan.R.color.search_card_icon;
}
