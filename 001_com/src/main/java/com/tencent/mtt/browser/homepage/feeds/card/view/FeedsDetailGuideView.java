/*
 * Detail card of index 2, whose static onSkinChanged recomputes the text colour shared by every
 * detail card.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;

/**
 * Detail card type 2.
 */
public class FeedsDetailGuideView extends FeedsDetailViewBase {
	public FeedsDetailGuideView(Context context) {
		super(context, 2);
	}

	public static void onSkinChanged() {
		updateTextColor();
	}
}
