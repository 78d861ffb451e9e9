package com.tencent.mtt.external;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class StringIds {
	public static final int continue_upload_content = com.tencent.mttkankan.R.string.continue_upload_content;
	public static final int continue_upload_title = com.tencent.mttkankan.R.string.continue_upload_title;
}
