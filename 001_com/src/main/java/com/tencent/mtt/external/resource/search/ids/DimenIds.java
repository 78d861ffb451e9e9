/*
 * Holds five dimension resource ids from R under their R names, apart from the other two DimenIds
 * classes in res and res.values.ids.
 */
package com.tencent.mtt.external.resource.search.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DimenIds {
	public static final int search_card_action_text_size = com.tencent.mttkankan.R.dimen.search_card_action_text_size;
	/**
	 * This is an id, not a height; resolve it through Resources to get pixels.
	 */
	public static final int search_card_height = com.tencent.mttkankan.R.dimen.search_card_height;
	public static final int search_card_margin_right = com.tencent.mttkankan.R.dimen.search_card_margin_right;
	public static final int search_card_text_margin_left = com.tencent.mttkankan.R.dimen.search_card_text_margin_left;
	public static final int search_item_margin_left = com.tencent.mttkankan.R.dimen.search_item_margin_left;
}
