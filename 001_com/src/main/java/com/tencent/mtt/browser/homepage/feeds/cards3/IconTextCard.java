/*
 * Builds a fixed-height text row for HomepageFeedsUI13 data: a title that fills the row and a
 * square arrow image at its end. bindData stores the data and sets the title. onItemClick later
 * uses the stored URL and channel id to open the page and report the click, so a click before a
 * successful bind does nothing. getItemHeight returns a fixed height whatever the data, and the
 * card has no images to preload and no action, selection or recycling work.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI13;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class IconTextCard extends FeedsItemBase
{
    private static final int itemHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.text_card_height);
    private static final int arrowSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.arrow_size);

    private SimpleImageTextView titleView;
    private SimpleImageTextView arrowView;
	private HomepageFeedsUI13 uiData;
	
	public IconTextCard(Context context)
	{
		super(context, false);

        // Only horizontal padding is set; the title centres itself vertically within the full row
        // height.
        setPadding(HomeDimens.paddingH, 0, HomeDimens.paddingH, 0);

        titleView = new SimpleImageTextView(context);
        titleView.setTextSizePx(ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.text_card_title_size));
        titleView.setTextColorName("theme_home_feeds_color_a1");
        titleView.setTextGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the title all the width the arrow does not take.
        params.weight = 1;
        addView(titleView, params);

        arrowView = new SimpleImageTextView(context);
        // The image and its layout box both use arrowSize, so the arrow is square.
        arrowView.setImageSize(arrowSize, arrowSize);
        arrowView.setImageName("theme_item_arrow_normal");
        arrowView.setShowImage(true);
        addView(arrowView, new LinearLayout.LayoutParams(arrowSize, arrowSize));
    }

    public static int getItemHeight(Context context, int width, Object data)
    {
        // Ignores width and data; every row of this type has the same height.
        return itemHeight;
    }

    public static ArrayList<String> getImageUrls(Object data)
    {
        return null;
    }

    @Override
    public int getCardType()
    {
        return 13;
    }

    @Override
    public void bindData(Object data, boolean reportExposure)
    {
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI13) {
				this.itemData = ((FeedsItemData) data);
                // Fields change only for matching data, so data of another type leaves the
                // previous item bound.
                this.uiData = ((HomepageFeedsUI13) uiObj);

                this.titleView.setText(this.uiData.title);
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
        // Both fields must be set, which means bindData has succeeded at least once. The URL comes
        // from the UI data, while the channel id and the report use the wrapping item.
        if (this.itemData != null && this.uiData != null) {
            HomepageViewUtils.openUrl(this.uiData.url, this.itemData.channelId);
            HomepageViewUtils.statClick(this.itemData.channelId);
            FeedsReportManager.getInstance().reportClick(this.itemData);
        }
    }

    @Override
    public void handleAction(int action)
    {
    }
}
