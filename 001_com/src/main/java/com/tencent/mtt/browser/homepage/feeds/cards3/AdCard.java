/*
 * Builds a feed card for HomepageFeedsUI17 data: a padded title followed by parts filled through
 * the inherited bindFirstComponent, bindSecondComponent and bindThirdComponent calls. The static
 * getItemHeight predicts the card's height from the same data without creating a view. It measures
 * the title and the optional summary text and passes the results to computeHeight. initViews
 * creates the title view, and bindData must succeed before a click does anything; onClick then
 * opens the item's URL and records click statistics.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI17;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsMultiComponentItem;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsNewsItemView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.SharedSubInfoView;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class AdCard extends FeedsMultiComponentItem implements View.OnClickListener {
    /**
     * Pixel spacing used both for the title's line spacing in initViews and for the height
     * measurement in getItemHeight, so the predicted height and the drawn title use the same
     * value.
     */
    private static final int titleSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.ad_title_spacing);
    /**
     * Title text size, likewise used both to draw the title and to measure it.
     */
    private static final int titleText = ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.ad_title_text_size);

    private HomepageFeedsUI17 uiData;
    private SimpleImageTextView titleView;

    public AdCard(Context context) {
        super(context);
    }

    public static int getItemHeight(Context context, int width, Object data) {
        int titleHeight = 0, summaryHeight = 0;
        // Any null input, a zero width or data that is not a FeedsItemData gives a height of 0.
        if (data == null || context == null || width == 0 || !(data instanceof FeedsItemData)) {
            return 0;
        }
        Object uiObj = ((FeedsItemData) data).getUiData();
        if (uiObj instanceof HomepageFeedsUI17) {
            // Title and summary wrap inside the width left after padding on both sides. For
            // example, a width of 720 with paddingH 30 leaves 660; a negative result returns 0.
            int contentWidth = width - (HomeDimens.paddingH * 2);
            if (contentWidth < 0) return 0;

            titleHeight = HomepageViewUtils.measureTextHeight(context, titleText, contentWidth,
                    titleSize, 100, ((HomepageFeedsUI17) uiObj).title);
            // The summary adds height only when FeedsTextView2 reports its text valid; otherwise
            // its height stays 0.
            if (FeedsTextView2.isValid(((HomepageFeedsUI17) uiObj).text)) {
                summaryHeight = FeedsTextView2.measureHeight(context,
                        contentWidth, ((HomepageFeedsUI17) uiObj).text);
            }
        } else {
            return 0;
        }

        // computeHeight also gets whether the news part is valid and whether sub-info exists, the
        // same parts that bindData fills.
        return computeHeight(FeedsNewsItemView.isValid(((HomepageFeedsUI17) uiObj).news),
                titleHeight, summaryHeight, SharedSubInfoView.hasSubInfo(((HomepageFeedsUI17) uiObj).subInfo));
    }

    public static ArrayList<String> getImageUrls(Object data) {
        // This card reports no images to preload.
        return null;
    }

    @Override
    protected void initViews(Context context) {
        this.titleView = new SimpleImageTextView(context);
        this.titleView.setTextSizePx(titleText);
        this.titleView.setTextColorNames("theme_home_feeds_color_a1", "theme_home_feeds_color_a1");
        this.titleView.setLineSpacing(titleSize, 1f);
        // Id 1 is the value onClick checks before it opens the item's URL.
        this.titleView.setId(1);
        this.titleView.setPadding(HomeDimens.paddingH, 0, HomeDimens.paddingH, 0);

        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(this.titleView, titleViewParams);
    }

    @Override
    public void bindData(Object data, boolean reportExposure) {
        if (data instanceof FeedsItemData) {
            Object uiObj = ((FeedsItemData) data).getUiData();
            if (uiObj instanceof HomepageFeedsUI17) {
                // Both fields change only when the data has the expected type; other data leaves
                // the previous binding in place.
                this.itemData = ((FeedsItemData) data);
                this.uiData = ((HomepageFeedsUI17) uiObj);
                this.titleView.setText(this.uiData.title);

                bindSecondComponent(this.uiData.text, this.itemData);
                bindFirstComponent(this.uiData.news, this.itemData);
                bindThirdComponent(this.uiData.subInfo, this.itemData);

                if (reportExposure) {
                    // Exposure is recorded, with the channel id filled into the format, only when
                    // the caller asks for it.
                    HomepageViewUtils.statFormat("ADHF14_%d_6", this.itemData.channelId);
                }
            }
        }
    }

    @Override
    public void recycle() {
    }

    @Override
    public void updateSelected(boolean isSelected) {
    }

    @Override
    public void onItemClick() {
    }

    @Override
    public int getCardType() {
        // Same number as the HomepageFeedsUI17 data this card binds.
        return 17;
    }

    @Override
    public void onClick(View v) {
        // A click before any successful bindData is ignored.
        if (this.itemData == null) {
            return;
        }

        switch (v.getId()) {
            case 1:
                HomepageViewUtils.openUrl(this.itemData.url, this.itemData.channelId);
                HomepageViewUtils.statFormat("ADHF11_%d_6", this.itemData.channelId);
                break;
            default:
                break;
        }

        // Every click on a bound card, whatever its view id, reaches this point after the
        // id-specific handling and records the channel click statistic and the click report.
        HomepageViewUtils.statClick(this.itemData.channelId);
        FeedsReportManager.getInstance().reportClick(this.itemData);
    }
}
