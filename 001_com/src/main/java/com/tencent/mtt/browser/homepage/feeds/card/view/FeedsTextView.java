/*
 * A text-only feed card cell. It shows the bound item's title centred, using themed text and a
 * themed pressed background. On click, it opens the item's URL and records a click statistic.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.view.Gravity;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsTextView extends SimpleImageTextView implements HomeCardItem {

	/**
	 * Fixed cell width, read once from resources. getWidthFor() returns it for every orientation
	 * and every data object.
	 */
	private static final int itemWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_text_item_size);
	private static final int textSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_text_size);

	private FeedsItemData itemData;

	public FeedsTextView(Context context) {
		super(context);
		setTextGravity(Gravity.CENTER);
		setTextSizePx((float) textSize);
		setTextColorNormalIds("theme_home_feeds_color_a1");
		setBackgroundNormalPressIds(QBStyleConstants.DEFAULT, "theme_home_feeds_item_normal_bg", QBStyleConstants.DEFAULT, "theme_home_feeds_item_pressed_bg");
	}

	public static int getWidthFor(Context context, int orientation, Object data) {
		return itemWidth;
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void bindData(Object data, boolean switchSkin) {
		// Data of any other type is ignored, and the previously bound item and text stay in place.
		if (data instanceof FeedsItemData) {
			itemData = (FeedsItemData) data;
			setText(itemData.title);
		}
	}

	@Override
	public void onVisibilityChanged(boolean inOrOut) {
	}

	@Override
	public void onRecycle() {
	}

	@Override
	public void reportClick() {
		// Before any FeedsItemData has been bound, a click does nothing.
		if (itemData != null) {
			HomepageViewUtils.openUrl(itemData.url, itemData.id);
			HomepageViewUtils.statClick(itemData.id);
		}
	}

	@Override
	public int getViewType() {
		// A constant view type, shared by every instance of this cell.
		return 32766;
	}
}
