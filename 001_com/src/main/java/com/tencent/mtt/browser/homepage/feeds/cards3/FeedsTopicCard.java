/*
 * Builds a topic feed card that stacks an optional header news item, a title of up to three lines
 * with emoji spans, a row of up to three square thumbnails, an optional text component and a
 * footer. Sizes are static and computed once from the screen width, so three thumbnails and two
 * gaps fill the content width. computeHeight adds up the same parts under the same validity checks
 * that bind uses to show or hide them. bind stores itemData and cardData, then binds the header,
 * images, text group, footer and title in that order. Lifecycle hooks stop image loads on onStop
 * and, for state 1 on the main thread, recycle the thumbnails and release the header.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent1;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent3;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI28;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.cards.SpacedRowLayout;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsNewsItemView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView2;
import com.tencent.mtt.browser.homepage.view.feeds.EmojiManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;

import java.util.ArrayList;

public class FeedsTopicCard extends FeedsItemBase {
    /**
     * The screen width is read once, when the class loads, and every card shares the result.
     */
    private static final int CONTENT_WIDTH =
            HomepageViewUtils.getScreenWidth() - 2 * HomeDimens.PADDING_HORIZONTAL;
    private static final int ITEM_ROW_TOP_MARGIN =
            ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_item_margin);
    private static final int ITEM_GAP = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_image_gap);
    private static final int ITEM_WIDTH;
    private static final int ITEM_HEIGHT;
    private static final int IMAGE_GROUP_TOP_MARGIN =
            ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_tag_height);
    private static final int TITLE_TOP_MARGIN =
            ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_header_top_margin);
    private static final int HEADER_BOTTOM_MARGIN =
            ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_item_margin);
    private static final int TITLE_TEXT_SIZE =
            ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_title_text_size);
    private static final int HIGHLIGHT_TEXT_SIZE =
            ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_emoji_size);
    private static final int TITLE_LINE_SPACING =
            ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_line_spacing);
    private static final int FOOTER_TOP_MARGIN =
            ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_item_margin);

    static {
        // Three thumbnails share the content width minus two gaps; for example, (1032 − 2 × 12) /
        // 3 = 336.
        ITEM_WIDTH = (CONTENT_WIDTH - 2 * ITEM_GAP) / 3;
        // Dividing by 1 gives a height equal to the width, so each thumbnail is square.
        ITEM_HEIGHT = (int) (ITEM_WIDTH / (float) 1);
    }

    private FeedsNewsItemView headerView;
    private FeedsTextView2 imageGroupView;
    private HeadTextView titleView;
    private SpacedRowLayout itemRow;
    private FeedsFooterView footerView;
    private HomepageFeedsUI28 cardData;

    public FeedsTopicCard(Context context) {
        super(context, true);

        headerView = new FeedsNewsItemView(context);
        // The header has a fixed height, and computeHeight adds that height together with both of
        // these margins when the header is valid.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsNewsItemView.getDefaultImageHeight());
        lp.bottomMargin = HEADER_BOTTOM_MARGIN;
        lp.topMargin = TITLE_TOP_MARGIN;
        addView(headerView, lp);

        titleView = new HeadTextView(context);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        titleView.setTextColorName("theme_home_feeds_color_a1");
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The extra line spacing with a multiplier of 1 is the same TITLE_LINE_SPACING that
        // computeHeight passes to measureTextHeight.
        titleView.setLineSpacing(TITLE_LINE_SPACING, 1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        itemRow = new SpacedRowLayout(context);
        itemRow.setSpacing(ITEM_GAP
        );
        // Three image views are created once; bindItems shows or hides them per card.
        for(int i=0;i<3;i++) {
            FeedsImageView2 imageView = new FeedsImageView2(context);
            ViewGroup.LayoutParams pms = new ViewGroup.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
            imageView.setBorderEnabled(true);
            itemRow.addView(imageView, pms);
        }
        // The row is exactly CONTENT_WIDTH wide, so three ITEM_WIDTH images with two ITEM_GAP
        // spacings fit it.
        lp = new LinearLayout.LayoutParams(CONTENT_WIDTH, ITEM_HEIGHT);
        lp.topMargin = ITEM_ROW_TOP_MARGIN;
        addView(itemRow, lp);

        imageGroupView = new FeedsTextView2(context);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = IMAGE_GROUP_TOP_MARGIN;
        addView(imageGroupView, lp);

        footerView = new FeedsFooterView(context, true);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        lp.topMargin = FOOTER_TOP_MARGIN;
        addView(footerView, lp);
    }

    public static int computeHeight(Context context, int defaultHeight, Object data) {
        // Returns 0 for missing or mismatched input; as in the layout, defaultHeight serves as the
        // full card width.
        if (data == null || context == null || defaultHeight == 0) {
            return 0;
        }
        if (!(data instanceof FeedsItemData)) {
            return 0;
        }

        Object cardData = ((FeedsItemData) data).getUiData();
        if (!(cardData instanceof HomepageFeedsUI28)) {
            return 0;
        }

        int width = defaultHeight - 2 * HomeDimens.PADDING_HORIZONTAL;
        if(width < 0) {
            return 0;
        }

        HomepageFeedsUI28 card = (HomepageFeedsUI28) cardData;

        // Vertical padding is added here at the top and again after the footer at the bottom.
        int height = HomeDimens.PADDING_VERTICAL;
        if (FeedsNewsItemView.isValid(card.header)) {
            height += FeedsNewsItemView.getDefaultImageHeight() + HEADER_BOTTOM_MARGIN + TITLE_TOP_MARGIN;
        }
        // The title is measured after emoji replacement, for at most 3 lines, matching
        // setMaxLines(3).
        String title = EmojiManager.getInstance().replaceEmojiText(card.title);
        height += HomepageViewUtils.measureTextHeight(context, TITLE_TEXT_SIZE, width,
                TITLE_LINE_SPACING, 3, title);
        // The image row is added only when there is at least one image url.
        if (card.imageUrls != null && card.imageUrls.size() > 0) {
            height += ITEM_HEIGHT + ITEM_ROW_TOP_MARGIN;
        }
        // Text component space is added under the same isValid check that bindImageGroup uses to
        // show the view.
        if(FeedsTextView2.isValid(card.textComponent)) {
            height += FeedsTextView2.measureHeight(context, width, card.textComponent) + IMAGE_GROUP_TOP_MARGIN;
        }

        // This adds the footer's top margin and its fixed height, getLeftMargin().
        height += FOOTER_TOP_MARGIN + FeedsFooterView.getLeftMargin();
        height += HomeDimens.PADDING_VERTICAL;
        return height;
    }

    @Override
    public int getCardType() {
        return 28;
    }

    @Override
    public void onStateChange(int stateNew) {
        // Calls off the main thread are ignored, since recycling images and releasing the header
        // touch views.
        if (!(Looper.myLooper() == Looper.getMainLooper())) {
            return;
        }
        switch (stateNew) {
            // For state 1, every thumbnail's image is recycled and the header is released; all
            // other states do nothing.
            case 1:
                for(int i = 0; i< itemRow.getChildCount(); i++) {
                    View child = itemRow.getChildAt(i);
                    if(child instanceof FeedsImageView2) {
                        ((FeedsImageView2)child).recycleImage();
                    }
                }

                if (headerView != null) {
                    headerView.release();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setHighlighted(boolean highlighted) {
    }

    protected void bindHeader(HomepageFeedsComponent1 data, FeedsItemData itemData) {
        // An invalid header is hidden with GONE, which also drops its margins, in line with
        // computeHeight skipping them.
        if(!FeedsNewsItemView.isValid(data)) {
            headerView.setVisibility(GONE);
        } else {
            headerView.bind(data, itemData.categoryId, itemData.nodeType);
            headerView.setVisibility(VISIBLE);
        }
    }

    protected void bindImageGroup(HomepageFeedsComponent3 imageGroup, FeedsItemData itemData) {
        if(!FeedsTextView2.isValid(imageGroup)) {
            imageGroupView.setVisibility(GONE);
        } else {
            imageGroupView.bind(imageGroup, itemData);
            imageGroupView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // The stored title is passed again; setTitleText changes the view only when the text
        // differs from what it shows.
        if(cardData != null) {
            setTitleText(cardData.title);
        }
    }

    @Override
    public void onStop() {
        // This stops pending loads on the thumbnails only; the header is not touched.
        for(int i = 0; i< itemRow.getChildCount(); i++) {
            View child = itemRow.getChildAt(i);
            if(child instanceof FeedsImageView2) {
                ((FeedsImageView2)child).stopLoading();
            }
        }
    }

    @Override
    public void bind(Object data, boolean force_update) {
        if (!(data instanceof FeedsItemData)) {
            return;
        }

        Object cardData = ((FeedsItemData) data).getUiData();
        if (!(cardData instanceof HomepageFeedsUI28)) {
            return;
        }
        itemData = (FeedsItemData) data;
        this.cardData = (HomepageFeedsUI28) cardData;

        bindHeader(this.cardData.header, itemData);
        bindItems(this.cardData.imageUrls, itemData.categoryId, itemData.nodeType);
        bindImageGroup(this.cardData.textComponent, itemData);

        // The first footer text becomes the button text and the second the subtitle, each null
        // when missing.
        String buttonText = null;
        if(this.cardData.footerTexts != null && this.cardData.footerTexts.size() > 0) {
            buttonText = this.cardData.footerTexts.get(0);
        }
        String subtitle = null;
        if(this.cardData.footerTexts != null && this.cardData.footerTexts.size() > 1) {
            subtitle = this.cardData.footerTexts.get(1);
        }
        footerView.bindTextWithSubtitle(this.cardData.footerInfo, buttonText, subtitle);
        setTitleText(this.cardData.title);
    }

    protected void setTitleText(String text) {
        SpannableString s = new SpannableString(text);
        // The content comparison skips re-setting a title the view already shows.
        if(!TextUtils.equals(s, titleView.getText())) {
            // When applyEmojiSpans reports true, the spanned string is shown; otherwise the plain
            // text is set.
            if(EmojiManager.getInstance().applyEmojiSpans(text,
                    HIGHLIGHT_TEXT_SIZE, s)) {
                titleView.setText(s);
            } else {
                titleView.setText(text);
            }
        }
    }

    protected void bindItems(ArrayList<String> items, String categoryId, int nodeType) {
        // A null list counts as zero images.
        int dataCount = items != null ? items.size() : 0;
        // For example, 5 urls with 3 children gives showCount 3, and the last image gets the
        // more-images overlay; 2 urls gives showCount 2, and the third view is made invisible.
        int showCount = Math.min(itemRow.getChildCount(), dataCount);
        int childCount = itemRow.getChildCount();
        for(int i = 0; i< childCount; i++) {
            FeedsImageView2 imageView = (FeedsImageView2) itemRow.getChildAt(i);
            if(i < showCount) {
                imageView.setVisibility(VISIBLE);
                imageView.setImageUrl(items.get(i), categoryId, nodeType);

                // the last image shows an overlay when more images exist than can be shown
                if(i == childCount - 1) {
                    if(dataCount > showCount) {
                        // Overlay code 17 carries the more-images string, and code 16 carries no
                        // text.
                        imageView.setOverlay((byte) 17,
                                ResourceUtils.getString(FeedsResIds.FeedsStringIds.feeds_more_images));
                    } else {
                        imageView.setOverlay((byte) 16, null);
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the slot, so the shown images keep their size
                // and position.
                imageView.setVisibility(INVISIBLE);
            }
        }
        // With no images the whole row is hidden, matching computeHeight, which adds the row only
        // when imageUrls is non-empty.
        itemRow.setVisibility(showCount == 0 ? GONE : VISIBLE);
    }

}
