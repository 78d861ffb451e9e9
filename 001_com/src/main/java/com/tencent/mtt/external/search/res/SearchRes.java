/*
 * Groups color, dimension and drawable ids of com.tencent.mttkankan.R into nested classes named
 * for the resource kind; each field holds an id for Resources lookups, not the value itself.
 */
package com.tencent.mtt.external.search.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class SearchRes {
	/**
	 * This is a different class from the ColorIds in the search resource.ids package; a caller's
	 * import decides which one it reaches.
	 */
	public static final class ColorIds {
		public static final int DEFAULT_BACKGROUND = com.tencent.mttkankan.R.color.DEFAULT_BACKGROUND;
		public static final int DEFAULT_COLOR = com.tencent.mttkankan.R.color.DEFAULT_COLOR;
	}

	/**
	 * Resolve these with getDimensionPixelSize or getDimension to get device pixels.
	 */
	public static final class DimenIds {
		public static final int BOTTOM_MARGIN = com.tencent.mttkankan.R.dimen.BOTTOM_MARGIN;
		public static final int CARD_HEIGHT = com.tencent.mttkankan.R.dimen.CARD_HEIGHT;
		public static final int CARD_WIDTH = com.tencent.mttkankan.R.dimen.CARD_WIDTH;
		public static final int ICON_SIZE = com.tencent.mttkankan.R.dimen.ICON_SIZE;
		public static final int PADDING = com.tencent.mttkankan.R.dimen.PADDING;
		public static final int SEARCH_BAR_HEIGHT = com.tencent.mttkankan.R.dimen.SEARCH_BAR_HEIGHT;
		public static final int TEXT_PADDING = com.tencent.mttkankan.R.dimen.TEXT_PADDING;
		public static final int TITLE_SIZE = com.tencent.mttkankan.R.dimen.TITLE_SIZE;
		public static final int TOP_MARGIN = com.tencent.mttkankan.R.dimen.TOP_MARGIN;
	}

	public static final class DrawableIds {
		public static final int BACKGROUND = com.tencent.mttkankan.R.drawable.background;
	}
}
