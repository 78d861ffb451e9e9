/*
 * Lays out a row of up to four FeedsItemView children for HomepageFeedsUI15 data, spaced evenly
 * across the padded width and centred vertically. The four children are created once in the
 * constructor. bindData decides how many are visible and fills them, then sets needsLayout and
 * requests layout so that onLayout recomputes positions even when the bounds have not changed.
 * dispatchDraw draws a divider using the bound item data.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI15;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsItemView;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

import java.util.ArrayList;

public class ThumbnailRowCard extends QBLinearLayout implements HomeCardItem
{
	private static final int rowHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.thumbnail_row_height);
	private static final int itemHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.thumbnail_item_height);
	private static final int itemWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.thumbnail_item_width);

	private HomepageFeedsUI15 uiData;
	/**
	 * Number of leading children that onLayout positions; bindData keeps it between 0 and 4.
	 */
	private int visibleCount = 4;
	private ArrayList<FeedsItemView> items = new ArrayList<FeedsItemView>();
	private FeedsItemData cardData;

	/**
	 * Forces the next onLayout to place the children even when the view's bounds are unchanged; it
	 * is cleared after a full layout pass.
	 */
	private boolean needsLayout = true;

	public ThumbnailRowCard(Context context)
	{
		super(context);

		setPadding(HomeDimens.paddingH, 0, HomeDimens.paddingH, 0);
        setBackgroundNames(QBStyleConstants.NONE,
                "theme_home_feeds_item_normal_bg",
                QBStyleConstants.NONE, QBStyleConstants.NONE);
		setFocusable(false);

		// Exactly four children are created and the list holds them in order; bindData's loops to
		// 4 depend on this count.
		for (int i = 0; i < 4; i++) {
			FeedsItemView item = new FeedsItemView(context);
			addView(item, new LinearLayout.LayoutParams(itemWidth, itemHeight));
			items.add(item);
		}
	}

	public static int getItemHeight(Context context, int width, Object data)
	{
		return rowHeight;
	}

	public static ArrayList<String> getImageUrls(Object data)
	{
		return null;
	}

	@Override
	public void handleAction(int action)
	{
	}

	@Override
    public int getCardType()
    {
        return 15;
    }

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Drawn after the children, so the divider appears over them.
		HomepageViewUtils.drawDivider(this, canvas, cardData);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Layout runs only when the bounds changed or bindData asked for it. A zero size or no
		// children exits without clearing needsLayout, so the next pass tries again.
		if (changed || needsLayout) {
			int w = right - left;
			int h = bottom - top;
			int childrenCount = getChildCount();
			if (w <= 0 || h <= 0 || childrenCount <= 0) return;

			// Children are placed by hand here rather than through the superclass layout.
			int N = Math.min(childrenCount, this.visibleCount);
			int paddingH = w - getPaddingLeft() - getPaddingRight();
			int paddingV = h - getPaddingTop() - getPaddingBottom();
			// 计算间隔
			int gap = (N < 2) ? 0 : (paddingH - (itemWidth * N)) / (N - 1);
			// The gap spreads the leftover width between items. For example, an inner width of 984
			// with itemWidth 200 and N 4 gives (984 - 800) / 3 = 61, so the items start at 0, 261,
			// 522 and 783 past the left padding. With fewer than two items the gap is 0, and a
			// single item sits at the left.
			int childLeft = getPaddingLeft();
			int childHeight = paddingV - itemHeight;
			// Each child starts half of the spare inner height below the top padding, which
			// centres it vertically; childBottom holds this top edge.
			int childBottom = getPaddingTop() + (childHeight / 2);

			for (int i = 0; i < N; i++) {
				getChildAt(i).layout(childLeft, childBottom, childLeft + itemWidth, childBottom + itemHeight);
				childLeft += itemWidth + gap;
			}

			needsLayout = false;
		}
	}

	@Override
	public void bindData(Object data, boolean reportExposure)
	{
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI15) {
				this.cardData = ((FeedsItemData) data);
				this.uiData = ((HomepageFeedsUI15) uiObj);

				// A null or empty list hides all four children.
				if (this.uiData.items != null && this.uiData.items.size() > 0) {
					// More than four entries are cut to four, and the extra entries are not shown.
					this.visibleCount = (this.uiData.items.size() > 4) ? 4 : this.uiData.items.size();
					int i = 0;
					for (; i < this.visibleCount; i++) {
						items.get(i).setVisibility(View.VISIBLE);
						items.get(i).setItem(this.uiData.items.get(i), this.cardData.channelId);
					}
					// The remaining children are hidden, so a reused card does not show entries
					// from an earlier bind.
					for (i = this.visibleCount; i < 4; i++) {
						items.get(i).setVisibility(View.GONE);
					}
				} else {
					this.visibleCount = 0;
					for (int i = 0; i < 4; i++) {
						items.get(i).setVisibility(View.GONE);
					}
				}

				// The visible count may change without any change in size, so layout is forced
				// here.
				needsLayout = true;
				requestLayout();
			}
		}
	}

	@Override
	public void recycle()
	{
	}

    @Override
    public void updateSelected(boolean isSelected)
    {
    }

	@Override
	public void onItemClick()
	{
	}
}
