/*
 * Holds six color resource ids from R under their camelCase R names, in the resources package,
 * which is separate from res and its two Colors classes.
 */
package com.tencent.mtt.external.resources;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Colors {
	/**
	 * The checked and pressed backgrounds are separate ids, and only callers combine them.
	 */
	public static final int episodeItemCheckedBackground = com.tencent.mttkankan.R.color.episodeItemCheckedBackground;
	public static final int episodeItemPressedBackground = com.tencent.mttkankan.R.color.episodeItemPressedBackground;
	public static final int episodeListBackground = com.tencent.mttkankan.R.color.episodeListBackground;
	public static final int episodeTextColor = com.tencent.mttkankan.R.color.episodeTextColor;
	public static final int novelPageBackground = com.tencent.mttkankan.R.color.novelPageBackground;
	public static final int novelStoreBackground = com.tencent.mttkankan.R.color.novelStoreBackground;
}
