/*
 * Abstract base for clickable feed items built as a LinearLayout, vertical or horizontal as the
 * constructor is told. A click opens itemData's url, records and reports the click, then marks
 * both the view and the data as clicked. While itemData is null a click does nothing, so
 * subclasses must assign it before clicks take effect. dispatchDraw lets HomepageViewUtils paint
 * an overlay for itemData over the children.
 */
package com.tencent.mtt.browser.homepage.feeds.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public abstract class FeedsItemBase extends QBLinearLayout implements HomeCardItem {

    public FeedsItemData itemData;

    /**
     * Shared dimensions are read once at class load; itemPaddingH holds the title text size
     * dimension, and TopNewsCardBase passes it to setTextSize.
     */
    protected static final int itemSpacing = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.itemSpacing);
    protected static final int itemPaddingH = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.titleTextSize);
    protected static final int itemPaddingV = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.textMargin);
    protected static final int itemMargin = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.itemMargin);

    public FeedsItemBase(Context context, boolean vertical) {
        // Defaults to showing a pressed background.
        this(context, vertical, true);
    }

    public FeedsItemBase(Context context, boolean vertical, boolean needPressState) {
        super(context);
        // Vertical items get no bottom padding, while horizontal items are padded equally at top
        // and bottom.
        if (vertical) {
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            setPadding(HomeDimens.paddingHorizontal, HomeDimens.paddingVertical, HomeDimens.paddingHorizontal, 0);
        } else {
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(HomeDimens.paddingHorizontal, HomeDimens.paddingVertical, HomeDimens.paddingHorizontal, HomeDimens.paddingVertical);
        }

        // Without press state, the pressed slot is NONE, so touching the item leaves the
        // background unchanged.
        if (needPressState) {
            setBackgroundNormalPressIds(QBStyleConstants.NONE, "theme_home_feeds_item_normal_bg",
                    QBStyleConstants.NONE, "theme_home_feeds_item_pressed_bg");
        } else {
            setBackgroundNormalPressIds(QBStyleConstants.NONE, "theme_home_feeds_item_normal_bg",
                    QBStyleConstants.NONE, QBStyleConstants.NONE);
        }
    }

    @Override
    public void onItemClick() {
        if (itemData != null) {
            // The steps run in order: open the URL, record the click, send the report, then flag
            // the click. setItemClicked lets a subclass restyle the view, and itemData.setClicked
            // stores the same flag on the data object.
            HomepageViewUtils.openUrl(itemData.url, itemData.getOpenType(), itemData.itemId);

            HomepageViewUtils.recordClick(itemData.itemId);

            FeedsReportManager.getInstance().reportClick(itemData);
            // 标记已点击
            setItemClicked(true);
            itemData.setClicked(true);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        HomepageViewUtils.drawItemOverlay(this, canvas, itemData, null);
    }
}
