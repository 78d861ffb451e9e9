/*
 * Holds eight color resource ids from R. Unlike most of the sibling classes, its field names are
 * camelCase and match R fields with the same camelCase names.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ResColors {
	public static final int background = com.tencent.mttkankan.R.color.background;
	public static final int divider = com.tencent.mttkankan.R.color.divider;
	public static final int editButtonText = com.tencent.mttkankan.R.color.editButtonText;
	public static final int itemText = com.tencent.mttkankan.R.color.itemText;
	public static final int sectionTitleText = com.tencent.mttkankan.R.color.sectionTitleText;
	public static final int titleBarBackground = com.tencent.mttkankan.R.color.titleBarBackground;
	/**
	 * This is kept as a separate id from titleBarBackground, so the two colors can change
	 * independently in res.
	 */
	public static final int titleBarBackgroundAlt = com.tencent.mttkankan.R.color.titleBarBackgroundAlt;
	public static final int titleText = com.tencent.mttkankan.R.color.titleText;
}
