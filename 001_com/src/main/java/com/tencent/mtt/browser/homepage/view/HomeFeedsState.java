package com.tencent.mtt.browser.homepage.view;

/**
 * States of the feeds tabs view.
 */
public class HomeFeedsState {
	/**
	 * What the shown feeds tab is doing: its tab id, whether it is loading, and its card count.
	 */
	public static class CardState {
		public int feedId;
		public boolean loading;
		public int count;

		public CardState(int feedId, boolean loading, int count) {
			this.feedId = feedId;
			this.loading = loading;
			this.count = count;
		}
	}
}
