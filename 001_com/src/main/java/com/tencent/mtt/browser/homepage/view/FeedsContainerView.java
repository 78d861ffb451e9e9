package com.tencent.mtt.browser.homepage.view;

import android.content.Context;

/**
 * The feeds tabs view as the page qb://ext/feeds shows it.
 */
public class FeedsContainerView extends HomeFeedsView {
	public FeedsContainerView(Context context, HomeFeedsCallback callback, boolean isLarge) {
		super(context, callback, isLarge);
	}

	public void active() {
		resumeCurrentCard();
	}

	public void deactive() {
		pauseCurrentCard();
	}

	/**
	 * Image loading was switched on or off: the cards are drawn again.
	 */
	public void onImageLoadConfigChanged() {
		refreshCards();
	}

	public void reload() {
		refreshCurrentCard();
	}
}
