/*
 * Holds thirteen dimension resource ids from R under their R names, all in camelCase. Each is an
 * id to resolve through Resources, not a size in pixels.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class ResDimens {
	public static final int badgePadding = com.tencent.mttkankan.R.dimen.badgePadding;
	public static final int barHeight = com.tencent.mttkankan.R.dimen.barHeight;
	public static final int editButtonTextSize = com.tencent.mttkankan.R.dimen.editButtonTextSize;
	public static final int editButtonTopMargin = com.tencent.mttkankan.R.dimen.editButtonTopMargin;
	/**
	 * Because the constant is the R id itself, deleting iconSize from the dimen resources breaks
	 * compilation of this class before any caller.
	 */
	public static final int iconSize = com.tencent.mttkankan.R.dimen.iconSize;
	public static final int itemTextSize = com.tencent.mttkankan.R.dimen.itemTextSize;
	public static final int listMargin = com.tencent.mttkankan.R.dimen.listMargin;
	public static final int sectionHeaderHeight = com.tencent.mttkankan.R.dimen.sectionHeaderHeight;
	public static final int sectionTitleTextSize = com.tencent.mttkankan.R.dimen.sectionTitleTextSize;
	public static final int sectionTitleTopMargin = com.tencent.mttkankan.R.dimen.sectionTitleTopMargin;
	public static final int sideMargin = com.tencent.mttkankan.R.dimen.sideMargin;
	/**
	 * This is a separate id from listMargin, so the two margins are set apart in res.
	 */
	public static final int sortListMargin = com.tencent.mttkankan.R.dimen.sortListMargin;
	public static final int titleTextSize = com.tencent.mttkankan.R.dimen.titleTextSize;
}
