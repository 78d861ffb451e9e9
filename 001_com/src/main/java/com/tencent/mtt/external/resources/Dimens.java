/*
 * Holds seventeen dimension resource ids from R under their camelCase R names. Each constant
 * copies an R id, so this class fails to compile if the resource is removed, and callers turn each
 * id into pixels through Resources.
 */
package com.tencent.mtt.external.resources;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Dimens {
	public static final int episodeGridHeaderHeight = com.tencent.mttkankan.R.dimen.episodeGridHeaderHeight;
	public static final int episodeGridRowHeight = com.tencent.mttkankan.R.dimen.episodeGridRowHeight;
	public static final int episodeGridSpacing = com.tencent.mttkankan.R.dimen.episodeGridSpacing;
	public static final int episodeGridTitleBottomMargin = com.tencent.mttkankan.R.dimen.episodeGridTitleBottomMargin;
	public static final int episodeGridTitleLeftMargin = com.tencent.mttkankan.R.dimen.episodeGridTitleLeftMargin;
	/**
	 * The grid title and list title text sizes are separate ids, so resizing one leaves the other
	 * unchanged.
	 */
	public static final int episodeGridTitleTextSize = com.tencent.mttkankan.R.dimen.episodeGridTitleTextSize;
	public static final int episodeGridTitleTopMargin = com.tencent.mttkankan.R.dimen.episodeGridTitleTopMargin;
	/**
	 * The top and bottom offsets are separate ids, and nothing here ties one to the other, so both
	 * need values in res.
	 */
	public static final int episodeListBottomOffset = com.tencent.mttkankan.R.dimen.episodeListBottomOffset;
	public static final int episodeListCheckIconPadding = com.tencent.mttkankan.R.dimen.episodeListCheckIconPadding;
	/**
	 * Icon size and icon padding are independent dimens; any footprint that combines them is
	 * computed by callers, not here.
	 */
	public static final int episodeListCheckIconSize = com.tencent.mttkankan.R.dimen.episodeListCheckIconSize;
	public static final int episodeListEdgeMargin = com.tencent.mttkankan.R.dimen.episodeListEdgeMargin;
	public static final int episodeListHorizontalPadding = com.tencent.mttkankan.R.dimen.episodeListHorizontalPadding;
	public static final int episodeListItemHeight = com.tencent.mttkankan.R.dimen.episodeListItemHeight;
	public static final int episodeListTagTextSize = com.tencent.mttkankan.R.dimen.episodeListTagTextSize;
	public static final int episodeListTitleRightMargin = com.tencent.mttkankan.R.dimen.episodeListTitleRightMargin;
	public static final int episodeListTitleTextSize = com.tencent.mttkankan.R.dimen.episodeListTitleTextSize;
	public static final int episodeListTopOffset = com.tencent.mttkankan.R.dimen.episodeListTopOffset;
}
