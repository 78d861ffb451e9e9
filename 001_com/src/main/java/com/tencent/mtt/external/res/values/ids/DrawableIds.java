package com.tencent.mtt.external.res.values.ids;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class DrawableIds {
	public static final int feedsMoreIcon = com.tencent.mttkankan.R.drawable.feeds_more_icon;
}
