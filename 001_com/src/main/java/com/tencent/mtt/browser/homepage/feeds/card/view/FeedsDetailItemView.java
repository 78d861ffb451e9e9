/*
 * Detail card of index 3, whose onSkinChanged refreshes the night-aware text colour that all
 * detail cards share.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;

/**
 * Detail card type 3.
 */
public class FeedsDetailItemView extends FeedsDetailViewBase {
	public FeedsDetailItemView(Context context) {
		super(context, 3);
	}

	public static void onSkinChanged() {
		updateTextColor();
	}
}
