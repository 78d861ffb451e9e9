/*
 * Holds six dimension resource ids from R under their R names. The same-named DimenIds classes in
 * res.values.ids and resource.search.ids hold other ids.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DimenIds {
	public static final int after_read_button_height = com.tencent.mttkankan.R.dimen.after_read_button_height;
	public static final int after_read_button_margin = com.tencent.mttkankan.R.dimen.after_read_button_margin;
	public static final int after_read_button_text_size = com.tencent.mttkankan.R.dimen.after_read_button_text_size;
	/**
	 * This is an id only; the size in pixels comes from Resources at run time, for example through
	 * getDimensionPixelSize.
	 */
	public static final int after_read_reserved_height = com.tencent.mttkankan.R.dimen.after_read_reserved_height;
	public static final int after_read_title_text_size = com.tencent.mttkankan.R.dimen.after_read_title_text_size;
	public static final int after_read_vertical_margin = com.tencent.mttkankan.R.dimen.after_read_vertical_margin;
}
