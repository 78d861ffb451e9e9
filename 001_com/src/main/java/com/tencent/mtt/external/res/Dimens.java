/*
 * Holds twelve dimension resource ids from R under their R field names, for callers that import
 * this class rather than R. Each is a plain int, copied when the class initializes, or inlined by
 * javac when the R field is a compile-time constant.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Dimens {
	public static final int reader_menu_right_offset = com.tencent.mttkankan.R.dimen.reader_menu_right_offset;
	public static final int reader_progress_bar_height = com.tencent.mttkankan.R.dimen.reader_progress_bar_height;
	public static final int reader_toolbar_height = com.tencent.mttkankan.R.dimen.reader_toolbar_height;
	public static final int reader_top_margin = com.tencent.mttkankan.R.dimen.reader_top_margin;
	public static final int titlebar_right_text_size = com.tencent.mttkankan.R.dimen.titlebar_right_text_size;
	public static final int titlebar_side_margin = com.tencent.mttkankan.R.dimen.titlebar_side_margin;
	public static final int titlebar_side_width = com.tencent.mttkankan.R.dimen.titlebar_side_width;
	/**
	 * Each compact variant is its own resource id and is not derived from the non-compact one, so
	 * both entries need values in res.
	 */
	public static final int titlebar_side_width_compact = com.tencent.mttkankan.R.dimen.titlebar_side_width_compact;
	public static final int titlebar_text_padding = com.tencent.mttkankan.R.dimen.titlebar_text_padding;
	public static final int titlebar_title_text_size = com.tencent.mttkankan.R.dimen.titlebar_title_text_size;
	public static final int titlebar_title_text_size_compact = com.tencent.mttkankan.R.dimen.titlebar_title_text_size_compact;
	public static final int toolbar_height = com.tencent.mttkankan.R.dimen.toolbar_height;
}
