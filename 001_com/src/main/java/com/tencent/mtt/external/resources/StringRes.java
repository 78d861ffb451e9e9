/*
 * Holds eleven string resource ids from R under their R names. Most have counterparts without the
 * novel_ prefix in res.StringRes, but those are different R entries, so a text must be edited in
 * each one that callers read.
 */
package com.tencent.mtt.external.resources;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class StringRes {
	public static final int novel_epub_already_downloaded = com.tencent.mttkankan.R.string.novel_epub_already_downloaded;
	public static final int novel_epub_file_damaged = com.tencent.mttkankan.R.string.novel_epub_file_damaged;
	public static final int novel_epub_key_failed = com.tencent.mttkankan.R.string.novel_epub_key_failed;
	public static final int novel_local_file_damaged = com.tencent.mttkankan.R.string.novel_local_file_damaged;
	/**
	 * The two purchase key ids are strings, while IntegerRes.novel_purchase_from_content in this
	 * package is an R.integer id, read with getInteger.
	 */
	public static final int novel_purchase_key_add_shelf = com.tencent.mttkankan.R.string.novel_purchase_key_add_shelf;
	public static final int novel_purchase_key_from = com.tencent.mttkankan.R.string.novel_purchase_key_from;
	public static final int novel_save_image = com.tencent.mttkankan.R.string.novel_save_image;
	public static final int novel_save_image_failed = com.tencent.mttkankan.R.string.novel_save_image_failed;
	public static final int novel_save_image_success = com.tencent.mttkankan.R.string.novel_save_image_success;
	public static final int novel_view_image = com.tencent.mttkankan.R.string.novel_view_image;
	public static final int sdcard_not_available = com.tencent.mttkankan.R.string.sdcard_not_available;
}
