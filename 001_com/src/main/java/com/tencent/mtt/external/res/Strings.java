package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Strings {
	public static final int reader_file_saved = com.tencent.mttkankan.R.string.reader_file_saved;
	public static final int reader_no_app_to_open = com.tencent.mttkankan.R.string.reader_no_app_to_open;
}
