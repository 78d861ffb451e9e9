package com.tencent.mtt.external.resources;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Drawables {
	public static final int episodeCheckboxChecked = com.tencent.mttkankan.R.drawable.episode_checkbox_checked;
	public static final int episodeCheckboxUnchecked = com.tencent.mttkankan.R.drawable.episode_checkbox_unchecked;
	public static final int novelTitleBackground = com.tencent.mttkankan.R.drawable.novel_title_background;
	public static final int novelTitleBar = com.tencent.mttkankan.R.drawable.novel_title_bar;
}
