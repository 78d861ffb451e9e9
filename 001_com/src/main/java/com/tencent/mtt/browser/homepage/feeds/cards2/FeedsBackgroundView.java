/*
 * A plain card cell that only paints the themed feeds list background. It ignores bound data and
 * clicks, and supplies a fixed padding value plus its own view type.
 */
package com.tencent.mtt.browser.homepage.feeds.cards2;

import android.content.Context;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public class FeedsBackgroundView extends DividerLayout implements HomeCardItem {

	/**
	 * Read from the same dimension resource as the arrow size in FeedsArrowView.
	 */
	private static final int itemPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_arrow_size);

	public FeedsBackgroundView(Context context) {
		super(context);
		setBackgroundNormalIds(QBStyleConstants.DEFAULT, "theme_home_feeds_list_bg");
	}

	/**
	 * The data argument is ignored, and the same value is always returned.
	 */
	public static int getItemPadding(Object data) {
		return itemPadding;
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void bindData(Object data, boolean switchSkin) {
	}

	@Override
	public void onVisibilityChanged(boolean inOrOut) {
	}

	@Override
	public void onRecycle() {
	}

	@Override
	public void reportClick() {
	}

	@Override
	public int getViewType() {
		// A constant view type, shared by every instance of this cell.
		return 65533;
	}
}
