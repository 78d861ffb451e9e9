/*
 * Abstract horizontal feed row with a round icon on the left and a one-line title filling the
 * rest; subclasses supply itemData and fill the two views. The constructor builds both views once,
 * and the static getItemHeight returns one fixed height whatever the width or data.
 * onPriorityChanged switches image loading on and deactivate switches it off. dispatchDraw paints
 * a divider for itemData after the children have drawn.
 */
package com.tencent.mtt.browser.homepage.feeds.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public abstract class FeedsImageTextItem extends QBLinearLayout implements HomeCardItem {
    /**
     * These dimensions are read from resources once, when the class loads, and every instance
     * shares them; getItemHeight returns itemHeight unchanged.
     */
    protected static final int itemHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.largeHeight);
    protected static final int imageSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.iconSize);
    protected static final int itemPaddingTop = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.contentMargin);

    protected FeedsItemData itemData;
    protected FeedsImageView2 imageView;
    protected SimpleImageTextView titleView;

    public static int getItemHeight(Context context, int itemWidth, Object data) {
        return itemHeight;
    }

    public FeedsImageTextItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setPadding(HomeDimens.paddingHorizontal, itemPaddingTop, HomeDimens.paddingHorizontal, 0);
        setFocusable(false);
        setGravity(Gravity.CENTER_VERTICAL);

        imageView = new FeedsImageView2(context, true);
        imageView.setFadeEnabled(false);
        // A radius of half the icon size turns the square image into a circle; for example, a 48
        // px icon gets radius 24.
        imageView.setRadius((float) (imageSize / 2));
        LinearLayout.LayoutParams lllp = new LayoutParams(imageSize, imageSize);
        lllp.rightMargin = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.contentMargin);
        addView(imageView, lllp);

        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.textSize));
        titleView.setTextColorName("theme_home_feeds_color_a1");
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // In this horizontal layout, MATCH_PARENT width takes whatever remains after the icon and
        // its right margin. The one-line limit with an end ellipsis cuts long titles instead of
        // letting them wrap.
        lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, lllp);
    }

    /**
     * Always returns null, whatever data is passed.
     */
    public static ArrayList<String> getSuggestions(Object data) {
        return null;
    }

    @Override
    public void onItemClick() {

    }

    @Override
    public void setItemClicked(boolean isPressed) {

    }

    @Override
    public void deactivate() {
        imageView.deactivate();
    }

    @Override
    public void onPriorityChanged(int priority) {
        // Activation happens only on the main thread and only for priority 1; a call from another
        // thread or any other priority leaves the image untouched.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switch (priority) {
                case 1: {
                    imageView.activate();
                    break;
                }
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The divider is drawn after super.dispatchDraw so that it sits on top of the children.
        HomepageViewUtils.drawItemDivider(this, canvas, itemData);
    }
}
