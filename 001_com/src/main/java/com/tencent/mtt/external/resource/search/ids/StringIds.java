package com.tencent.mtt.external.resource.search.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class StringIds {
	public static final int search_card_action_text_color = com.tencent.mttkankan.R.color.search_card_action_text_color;
	public static final int search_divider_color = com.tencent.mttkankan.R.color.search_divider_color;
}
