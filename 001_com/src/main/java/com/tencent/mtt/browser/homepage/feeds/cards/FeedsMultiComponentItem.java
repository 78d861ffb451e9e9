/*
 * Abstract vertical feed card that stacks optional components from top to bottom: a fixed-height
 * image news view, any views the subclass adds in initViews, a text view, and a shared sub-info
 * row. The constructor creates all of them once. Each bind method then shows or hides its
 * component (GONE takes it out of layout) depending on the matching validity check. computeHeight
 * predicts the card's height for a given mix of components, so it must stay in step with the
 * margins the constructor sets. Priority 1 activates the top image view, and dispatchDraw adds a
 * divider after the children.
 */
package com.tencent.mtt.browser.homepage.feeds.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent1;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent3;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsSharedSubInfo;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsNewsItemView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.SharedSubInfoView;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public abstract class FeedsMultiComponentItem extends QBLinearLayout implements HomeCardItem {
    /**
     * firstMargin is used above the sub-info row and thirdMargin below the image view;
     * secondMargin and thirdMargin read the same resource.
     */
    private static final int firstMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.contentMargin);
    private static final int secondMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.textMargin);
    private static final int thirdMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.textMargin);
    private static final int topMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.contentMargin);

    protected FeedsItemData itemData;

    protected FeedsNewsItemView firstComponentView;
    protected FeedsTextView2 secondComponentView;
    protected SharedSubInfoView thirdComponentView;

    /**
     * 计算该卡片的高度
     */
    public static int computeHeight(boolean hasFirst, int secondViewHeight, int thirdViewHeight, boolean hasThird) {
        // 默认布局间距
        int height = HomeDimens.paddingVertical;

        // Mirrors the image view's layout: its bottom margin, its fixed height and its top margin.
        if (hasFirst) {
            height += thirdMargin;
            height += FeedsNewsItemView.getDefaultImageHeight();
            height += topMargin;
        }

        // secondViewHeight is added on its own, while thirdViewHeight brings secondMargin with it;
        // each is skipped when it is zero or negative.
        if (secondViewHeight > 0) {
            height += secondViewHeight;
        }

        if (thirdViewHeight > 0) {
            height += secondMargin;
            height += thirdViewHeight;
        }

        // With the sub-info row, its margin and its fixed height finish the card; without it, a
        // second paddingVertical serves as bottom spacing. Example: no first view,
        // secondViewHeight 40, thirdViewHeight 0 and no third view give paddingVertical + 40 +
        // paddingVertical.
        if (hasThird) {
            height += firstMargin;
            height += SharedSubInfoView.getTextMargin();
        } else {
            height += HomeDimens.paddingVertical;
        }

        return height;
    }

    public FeedsMultiComponentItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Only top padding is set here; horizontal insets are applied per child, through the image
        // view's padding and the text view's margins.
        setPadding(0, HomeDimens.paddingVertical, 0, 0);

        // The pressed slot is NONE, so the card gives no press feedback.
        setBackgroundNormalPressIds(
                QBStyleConstants.NONE, "theme_home_feeds_item_normal_bg",
                QBStyleConstants.NONE, QBStyleConstants.NONE);

        setFocusable(false);

        firstComponentView = new FeedsNewsItemView(context);
        firstComponentView.setPadding(HomeDimens.paddingHorizontal, 0, HomeDimens.paddingHorizontal, 0);
        // 指定高度
        LinearLayout.LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, FeedsNewsItemView.getDefaultImageHeight());
        // These are the topMargin and thirdMargin that computeHeight adds when hasFirst is true,
        // around the same default image height.
        lllp.topMargin = topMargin;
        lllp.bottomMargin = thirdMargin;
        addView(firstComponentView, lllp);

        // 由子类添加的View
        initViews(context);

        // initViews runs inside this constructor before the next two views exist. Subclass views
        // therefore sit between the image and text views, and subclass code in initViews sees
        // secondComponentView and thirdComponentView as null; the subclass's own field
        // initializers have not run yet either.
        secondComponentView = new FeedsTextView2(context);
        lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lllp.topMargin = secondMargin;
        lllp.leftMargin = HomeDimens.paddingHorizontal;
        lllp.rightMargin = HomeDimens.paddingHorizontal;
        addView(secondComponentView, lllp);

        thirdComponentView = new SharedSubInfoView(context);
        thirdComponentView.setPadding(HomeDimens.paddingHorizontal, 0, HomeDimens.paddingHorizontal, 0);
        // The row's height is fixed to SharedSubInfoView.getTextMargin(), the same value
        // computeHeight adds for hasThird.
        lllp = new LayoutParams(LayoutParams.MATCH_PARENT, SharedSubInfoView.getTextMargin());
        lllp.topMargin = firstMargin;
        addView(thirdComponentView, lllp);
    }

    /**
     * 初始化子类的View
     *
     * @param context context
     */
    protected abstract void initViews(Context context);

    /**
     * A failed check hides the view instead of binding empty data; itemData is dereferenced only
     * on the valid path.
     */
    protected void bindFirstComponent(HomepageFeedsComponent1 component1, FeedsItemData itemData) {
        if (!FeedsNewsItemView.isValid(component1)) {
            firstComponentView.setVisibility(GONE);
        } else {
            firstComponentView.bind(component1, null, itemData.position);
            firstComponentView.setVisibility(VISIBLE);
        }
    }

    /**
     * Visibility is set again on every bind, so a reused card hidden earlier becomes visible once
     * valid data arrives.
     */
    protected void bindSecondComponent(HomepageFeedsComponent3 component3, FeedsItemData itemData) {
        if (!FeedsTextView2.isValid(component3)) {
            secondComponentView.setVisibility(GONE);
        } else {
            secondComponentView.bind(component3, itemData);
            secondComponentView.setVisibility(VISIBLE);
        }
    }

    protected void bindThirdComponent(HomepageFeedsSharedSubInfo sharedSubInfo, FeedsItemData itemData) {
        if (!SharedSubInfoView.hasSubInfo(sharedSubInfo)) {
            thirdComponentView.setVisibility(GONE);
        } else {
            thirdComponentView.bind(itemData, sharedSubInfo);
            thirdComponentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPriorityChanged(int priority) {
        // Unlike FeedsImageTextItem, there is no main-thread check here; priorities other than 1
        // do nothing.
        switch (priority) {
            case 1: {
                if (firstComponentView != null) {
                    firstComponentView.activate();
                }
                break;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        HomepageViewUtils.drawItemDivider(this, canvas, itemData);
    }
}
