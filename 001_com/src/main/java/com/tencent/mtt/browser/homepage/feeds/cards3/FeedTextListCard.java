/*
 * Shows a single-row feed card for HomepageFeedsUI26 data: a fixed-size icon on the left and,
 * beside it, a column with a one-line title and an optional tag footer. getImageUrls rewrites
 * iconUrl to a sized URL inside the data object, so a later bindData loads that same URL. bindData
 * fills the views and passes the item's read state to setNightMode, which picks the title colour.
 * dispatchDraw draws a divider over the children.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI26;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class FeedTextListCard extends FeedsItemBase {
    /**
     * The icon is square: both sides read the same iconSize dimension.
     */
    private static final int iconWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.iconSize);
    private static final int iconHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.iconSize);

    private HomepageFeedsUI26 feedData;

    /**
     * Colour state last applied to the title. It starts false, which matches the a1 colour set in
     * the constructor, so an unread first bind changes nothing.
     */
    private boolean selected = false;

    private FeedsImageView2 iconView;
    private SimpleImageTextView titleView;
    private FeedsFooterView tagView;

    public FeedTextListCard(Context context) {
        super(context, false);
        setGravity(Gravity.CENTER_VERTICAL);
        // 左侧图片
        iconView = new FeedsImageView2(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        addView(iconView, lp);

        // The column gets weight 1 so it fills the width left of the icon and its margin.
        QBLinearLayout column = new QBLinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.leftMargin = itemMargin;
        addView(column, lp);

        // 右侧描述信息
        titleView = new SimpleImageTextView(context);
        titleView.setTextSizeInPx(ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.listTitleTextSize));
        titleView.setTextColorNormalIds("theme_home_feeds_color_a1");
        titleView.setTextMaxLines(1);
        titleView.setTextEllipsize(TextUtils.TruncateAt.END);
        column.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tagView = new FeedsFooterView(context);
        // The tag row's height comes from FeedsFooterView.getLeftMargin().
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        lp.topMargin = itemPaddingV;
        column.addView(tagView, lp);
    }

    /**
     * The height does not depend on width or data: vertical padding above and below plus the icon
     * height.
     */
    public static int getCardHeight(Context context, int width, Object params) {
        return HomeDimens.verticalPadding * 2 + iconHeight;
    }

    public static ArrayList<String> getImageUrls(Object param) {
        if (!(param instanceof FeedsItemData)) {
            return null;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI26)) {
            return null;
        }

        HomepageFeedsUI26 ui26 = (HomepageFeedsUI26)dataObj;

        // Writes the sized URL back into the data object, so bindData later loads the same URL
        // that was prefetched.
        ui26.iconUrl = HomepageViewUtils.getSizedImageUrl(ui26.iconUrl, iconWidth, iconHeight);

        ArrayList<String> urls = new ArrayList<String>();
        urls.add(ui26.iconUrl);

        return urls;
    }

    @Override
    public void onViewEvent(int event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        switch (event) {
            case 1: // 启动定时器
                iconView.startTimer();
                break;

            default:
                break;

        }
    }

    @Override
    public void bindData(Object param, boolean manual) {
        if (!(param instanceof FeedsItemData)) {
            return;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI26)) {
            return;
        }

        itemData = (FeedsItemData)param;
        feedData = (HomepageFeedsUI26)dataObj;

        iconView.setImageUrl(feedData.iconUrl, itemData.sourceTag, itemData.position);
        // The title comes from the FeedsItemData, not from the UI26 object.
        titleView.setText(itemData.title);

        // Only the first tag is shown. With no tags, the footer gets a null style and empty text
        // and is set to GONE.
        int count = 0;
        if (feedData.tags != null) {
            count = feedData.tags.size();
        }

        // 底部标签
        tagView.bindTag(count > 0 ? feedData.tagStyle : null, count > 0 ? feedData.tags.get(0) : "");
        tagView.setVisibility(count > 0 ? VISIBLE : GONE);

        // The read state is passed as the night-mode flag, so read items get the a2 title colour.
        setNightMode(itemData.isRead());
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        // The title colour changes only when the flag differs from the last applied value: a2 for
        // true, a1 for false.
        if (selected != isNightMode) {
            selected = isNightMode;

            titleView.setTextColorNormalIds(isNightMode ? "theme_home_feeds_color_a2" : "theme_home_feeds_color_a1");
        }
    }

    @Override
    public void releaseResources() {
        iconView.releaseImage();
    }

    @Override
    public int getViewType() {
        return 26;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The divider is drawn after the children, so it sits on top of them.
        HomepageViewUtils.drawDivider(this, canvas, itemData);
    }
}
