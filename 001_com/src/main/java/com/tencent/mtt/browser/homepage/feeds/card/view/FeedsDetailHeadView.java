/*
 * Detail card of index 1; it has no skin hook of its own.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;

/**
 * Detail card type 1.
 */
public class FeedsDetailHeadView extends FeedsDetailViewBase {
	public FeedsDetailHeadView(Context context) {
		super(context, 1);
	}
}
