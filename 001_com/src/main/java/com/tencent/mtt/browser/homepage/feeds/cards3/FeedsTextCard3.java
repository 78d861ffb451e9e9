/*
 * Lays out a text feed card: a title of up to two lines above a footer, plus an optional single
 * component handled by the base class FeedsSingleComponentItem. computeHeight predicts the card's
 * height from the data alone, adding the same parts the constructor lays out: the measured title,
 * vertical padding, the footer with its top margin, and the component when it is valid. bind fills
 * the component, title and footer, and then may rebind the footer with the first item tag.
 * setHighlighted swaps the title colour between two theme names.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsIconLabel;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI3;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsSingleComponentItem;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsSingleComponentView;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class FeedsTextCard3 extends FeedsSingleComponentItem {

    private SimpleImageTextView titleText;
    private FeedsFooterView footerView;
    private HomepageFeedsUI3 cardData;
    private boolean isHighlighted = false;
    /**
     * This copies the base class's componentTopMargin and is used only in computeHeight.
     */
    private static final int componentMargin = componentTopMargin;

    /**
     * This returns null for any input; bind reads the tags from itemData.getTags() instead.
     */
    public static ArrayList<String> getTags(Object cardData) {
        return null;
    }

    public FeedsTextCard3(Context context) {
        super(context);

        titleText = new SimpleImageTextView(context);
        // The title text size comes from itemSpacing, the same value computeHeight passes to
        // measurePlainTextHeight, so the predicted title height matches the view.
        titleText.setTextSize(itemSpacing);
        titleText.setTextColorName("theme_home_feeds_color_a1");
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footerView = new FeedsFooterView(context, true);
        // The footer height is FeedsFooterView.getLeftMargin(), the same amount computeHeight adds
        // for it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        lp.topMargin = itemPaddingV;
        addView(footerView, lp);
    }

    public static int computeHeight(Context context, int defaultHeight, Object data) {
        // Returns 0 for missing or mismatched input; a defaultHeight of 0 cannot give a width.
        if (data == null || context == null || defaultHeight == 0) {
            return 0;
        }
        if (!(data instanceof FeedsItemData)) {
            return 0;
        }

        Object cardData = ((FeedsItemData) data).getUiData();
        if (!(cardData instanceof HomepageFeedsUI3)) {
            return 0;
        }
        HomepageFeedsUI3 card = (HomepageFeedsUI3) cardData;

        // defaultHeight is treated as the card's full width: with 1080 and a padding of 24, the
        // text width is 1032, and a negative result returns 0.
        int width = defaultHeight - 2 * HomeDimens.PADDING_HORIZONTAL;
        if(width < 0) {
            return 0;
        }

        // The title is measured for at most 2 lines, matching setMaxLines(2) in the constructor.
        int height = HomepageViewUtils.measurePlainTextHeight(context, itemSpacing, width, 0.0F, 2,
                ((FeedsItemData) data).title);
        // This adds top and bottom padding, the footer's top margin and the footer height.
        height += HomeDimens.PADDING_VERTICAL * 2 + itemPaddingV + FeedsFooterView.getLeftMargin();
        // Component space is added only when FeedsSingleComponentView.isValid accepts the
        // component.
        if(FeedsSingleComponentView.isValid(card.component)) {
            height += FeedsSingleComponentView.getDefaultHeight() + componentMargin;
        }
        return height;
    }

    @Override
    public int getCardType() {
        return 3;
    }

    @Override
    public void onStateChange(int stateNew) {

    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // The colour is changed only when the highlight state actually flips.
        if(isHighlighted != highlighted) {
            isHighlighted = highlighted;
            titleText.setTextColorName(highlighted ? "theme_home_feeds_color_a2" : "theme_home_feeds_color_a1");
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void bind(Object data, boolean force_update) {
        if (!(data instanceof FeedsItemData)) {
            return;
        }
        Object d = ((FeedsItemData) data).getUiData();
        if (!(d instanceof HomepageFeedsUI3)) {
            return;
        }
        itemData = (FeedsItemData) data;
        cardData = (HomepageFeedsUI3) d;

        bindComponent(cardData.component, itemData);

        titleText.setText(itemData.title);
        // A valid footer component takes precedence; otherwise the footer gets the first footer
        // text as its button text, or null when the list is null or empty.
        if(FeedsFooterView.isValid(cardData.footerComponent)) {
            footerView.bindComponent(cardData.footerInfo, cardData.footerComponent, itemData.nodeType);
        } else {
            String buttonText = null;
            if(cardData.footerTexts != null && cardData.footerTexts.size() > 0) {
                buttonText = cardData.footerTexts.get(0);
            }

            footerView.bindText(cardData.footerInfo, buttonText);
        }

        // This runs after the footer is bound, because bindTags may bind the footer again.
        bindTags(itemData.getTags());
    }

    /**
     * The first tag is shown in the footer's label when the footer has none.
     */
    private void bindTags(ArrayList<String> tags) {
        // This applies only when cardData or its footerInfo is null, and passes no button text.
        if (tags != null && tags.size() > 0 && (cardData == null || cardData.footerInfo == null)) {
            HomepageFeedsIconLabel label = new HomepageFeedsIconLabel();
            label.text = tags.get(0);
            footerView.bindText(label, null);
        }
    }

}
