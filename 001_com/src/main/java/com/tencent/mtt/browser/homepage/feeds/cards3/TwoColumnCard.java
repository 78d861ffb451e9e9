/*
 * Shows the first two entries of a HomepageFeedsUI16 details list as two equal ColumnView columns
 * side by side. All sizes are computed once when the class loads, from the screen width, so
 * getItemHeight, getImageUrls and the constructor's layout params all use the same column width
 * and height. getImageUrls rewrites each entry's image URL to a resized one before bindData hands
 * the entries to the columns. recycle and handleAction pass image release and refresh on to both
 * columns.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsLifeDetailData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI16;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.ColumnView;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;

import java.util.ArrayList;

public class TwoColumnCard extends FeedsItemBase
{
	/**
	 * static final, so it keeps the screen width read when the class loaded.
	 */
	private static final int contentWidth = HomepageViewUtils.getScreenWidth() - (HomeDimens.paddingH * 2);
	/**
	 * The two columns share the content width minus one margin between them. For example, 1000
	 * with itemMargin 20 gives (1000 - 20) / 2 = 490 each, and integer division drops any odd
	 * pixel.
	 */
	private static final int columnWidth = (contentWidth - itemMargin) / 2;
	private static final int imageHeight = ColumnView.getColumnHeight(columnWidth);
	/**
	 * Card height is the ColumnView column height plus vertical padding at top and bottom;
	 * getItemHeight returns it for every item.
	 */
	private static final int cardHeight = imageHeight + (HomeDimens.paddingV * 2);

	private HomepageFeedsUI16 uiData;
	private ColumnView leftColumn, rightColumn;

	public TwoColumnCard(Context context)
	{
		super(context, false, false);
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setPadding(HomeDimens.paddingH, HomeDimens.paddingV, HomeDimens.paddingH, 0);

		this.leftColumn = new ColumnView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		// This is the same itemMargin that was subtracted in columnWidth, so the two columns plus
		// the gap fill contentWidth.
		params.rightMargin = itemMargin;
		addView(this.leftColumn, params);

		this.rightColumn = new ColumnView(getContext());
		addView(this.rightColumn, new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public static int getItemHeight(Context context, int width, Object data)
	{
		return cardHeight;
	}

	public static ArrayList<String> getImageUrls(Object data)
	{
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI16) {
				HomepageFeedsUI16 ui = (HomepageFeedsUI16) uiObj;
				// Fewer than two entries give no images, which matches bindData clearing both
				// columns in that case.
				if (ui.details == null || ui.details.size() < 2) return null;

				ArrayList<String> images = new ArrayList<String>();
                // Every non-null entry is resized in place, including entries after the two that
                // are shown; null entries are skipped.
                for (int i = 0; i < ui.details.size(); i++) {
                    HomepageFeedsLifeDetailData detailData = ui.details.get(i);
                    if (detailData != null) {
                        detailData.imageUrl = HomepageViewUtils.getResizedImageUrl(detailData.imageUrl, columnWidth, ColumnView.getImageHeight(columnWidth));
                        images.add(detailData.imageUrl);
                    }
                }
                return images;
			}
		}

		return null;
	}

	@Override
	public void handleAction(int action)
	{
		// Only action 1 on the main thread does anything: both columns refresh their images.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			switch (action) {
				case 1:
					this.leftColumn.refreshImage();
					this.rightColumn.refreshImage();
					break;
				case 0:
					break;
			}
		}
	}

	@Override
    public int getCardType()
    {
        return 16;
    }

	@Override
	public void bindData(Object data, boolean reportExposure)
	{
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI16) {
				this.itemData = ((FeedsItemData) data);
				this.uiData = ((HomepageFeedsUI16) uiObj);

				// A null or one-entry list clears both columns with null data and returns.
				// Otherwise entries 0 and 1 are shown and any later entries are ignored.
				if (this.uiData.details == null || this.uiData.details.size() < 2) {
                    this.leftColumn.setData(null, null);
					this.rightColumn.setData(null, null);
                    return;
                }

				this.leftColumn.setData(this.uiData.details.get(0), this.itemData);
				this.rightColumn.setData(this.uiData.details.get(1), this.itemData);
			}
		}
	}

	@Override
	public void recycle()
	{
		// Both columns release their images when the card is recycled.
		this.leftColumn.releaseImage();
		this.rightColumn.releaseImage();
	}

    @Override
    public void updateSelected(boolean isSelected)
    {
    }

	@Override
	public void onItemClick() { }
}
