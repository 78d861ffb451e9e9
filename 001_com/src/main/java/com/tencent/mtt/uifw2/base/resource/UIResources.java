package com.tencent.mtt.uifw2.base.resource;

/** Sizes of the framework's pager parts, in pixels of this screen. */
public final class UIResources {
	private UIResources() {
	}

	public static final class Dimens {
		private Dimens() {
		}

		/** The height of a pager's tab row. */
		public static final int pageTabHeight = DensityUtils.dp2px(40);
		/** How far below the top the pages start: the tab row lies along the bottom (TabbedViewPager). */
		public static final int pagerTopOffset = 0;
		/** How far the pages reach up under the tab row. */
		public static final int pagerTopInset = 0;
	}
}
