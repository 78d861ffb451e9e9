package com.tencent.mtt.external.res.values.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class IntIds {
	public static final int clear_history_cancel = com.tencent.mttkankan.R.string.clear_history_cancel;
	public static final int clear_history_confirm = com.tencent.mttkankan.R.string.clear_history_confirm;
	public static final int clear_history_text = com.tencent.mttkankan.R.string.clear_history_text;
	public static final int clear_history_title = com.tencent.mttkankan.R.string.clear_history_title;
}
