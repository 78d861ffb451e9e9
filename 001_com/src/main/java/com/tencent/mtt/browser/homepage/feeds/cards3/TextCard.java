/*
 * Lays out a card with a text column holding a one-line title, a subtitle of up to two lines and a
 * source footer, followed by a thumbnail of fixed size. The card's height never changes, so
 * measureHeight ignores its arguments. getImageUrls rewrites the payload's image URL to the
 * thumbnail size before bindData loads it. bindData takes a FeedsItemData with a HomepageFeedsUI7
 * payload and reads the subtitle and the footer date from that payload's texts list by position.
 * Read items get a dimmer title colour through setExpanded.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI7;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

/**
 * 文本配图卡片
 */
public class TextCard extends FeedsItemBase {

    /**
     * Holds the THUMBNAIL_WIDTH dimension. It is used as the image view's width and as the resize
     * width in getImageUrls.
     */
    private static final int textWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.THUMBNAIL_WIDTH);
    /**
     * Height of both the text column and the thumbnail, and the only size measureHeight depends
     * on.
     */
    private static final int itemHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.THUMBNAIL_HEIGHT);

    private SimpleImageTextView titleView;
    private SimpleImageTextView subtitleView;
    private FeedsFooterView sourceView;
    private FeedsImageView2 imageView;

    private HomepageFeedsUI7 textData;

    /**
     * Starts false to match the a1 title colour the constructor sets, so the first
     * setExpanded(false) changes nothing.
     */
    private boolean expanded = false;

    public TextCard(Context context) {
        super(context, false);

        QBLinearLayout container = new QBLinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The column's height is fixed at itemHeight, and its weight gives it whatever space the
        // thumbnail leaves. Text taller than itemHeight is not covered by measureHeight.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        containerParams.weight = 1;
        // The right margin keeps the text apart from the thumbnail that follows.
        containerParams.rightMargin = itemMargin;
        addView(container, containerParams);

        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(itemSpacing);
        titleView.setTextColorName("theme_home_feeds_color_a1");
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(titleView, titleParams);

        subtitleView = new SimpleImageTextView(context);
        subtitleView.setTextSize(ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.SUBTITLE_TEXT_SIZE));
        subtitleView.setTextColorName("theme_home_feeds_color_a2");
        subtitleView.setMaxLines(2);
        // Adds SPACING_SMALL of extra spacing between the subtitle's two lines.
        subtitleView.setLineSpacing(ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SPACING_SMALL), 1.0F);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = itemPaddingV;
        container.addView(subtitleView, subtitleParams);

        sourceView = new FeedsFooterView(context);
        LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        sourceParams.topMargin = itemPaddingV;
        container.addView(sourceView, sourceParams);

        imageView = new FeedsImageView2(context);
        imageView.setScaleMode((byte) 3);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(textWidth, itemHeight);
        addView(imageView, imageParams);
    }

    public static int measureHeight(Context context, int viewType, Object data) {
        // Returns a constant: with padding 20 and a thumbnail height of 160 it gives 40 + 160 =
        // 200, whatever the data.
        return HomeDimens.CARD_PADDING_VERTICAL * 2 + itemHeight;
    }

    public static ArrayList<String> getImageUrls(Object data) {
        if (data instanceof FeedsItemData) {
            FeedsItemData item = (FeedsItemData) data;
            Object uiData = item.getUiData();
            if (uiData instanceof HomepageFeedsUI7) {
                HomepageFeedsUI7 textData = (HomepageFeedsUI7) uiData;
                // Writes the thumbnail-sized URL back into the shared payload, so bindData later
                // loads that same URL.
                textData.imageUrl = HomepageViewUtils.resizeImageUrl(textData.imageUrl, textWidth, itemHeight);
                ArrayList<String> ret = new ArrayList<String>();
                ret.add(textData.imageUrl);
                return ret;
            }
        }
        return null;
    }

    @Override
    public void onEvent(int event) {
        // Events from other threads are dropped. Event 1 refreshes the image view for a skin
        // change.
        if (Looper.myLooper() != Looper.getMainLooper()) return;

        switch (event) {
            case 1:
                imageView.onSkinChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(Object data, boolean nightMode) {
        if (data instanceof FeedsItemData) {
            FeedsItemData item = (FeedsItemData) data;
            Object uiData = item.getUiData();
            if (uiData instanceof HomepageFeedsUI7) {
                this.itemData = item;
                this.textData = (HomepageFeedsUI7) uiData;
                imageView.loadImage(textData.imageUrl, itemData.statInfo, 0);
                titleView.setText(itemData.title);

                // A null texts list counts as empty. Entry 0 is the subtitle and entry 1 is the
                // footer date.
                int subtitleCount = (textData.texts != null) ? textData.texts.size() : 0;
                subtitleView.setText(subtitleCount > 0 ? textData.texts.get(0) : "");
                subtitleView.setVisibility(subtitleCount > 0 ? VISIBLE : GONE);
                String dateStr = subtitleCount > 1 ? textData.texts.get(1) : "";
                // The source icon and footer are used only when a date exists. For example, texts
                // of ["a"] shows "a" as the subtitle and hides the footer.
                sourceView.setSource(subtitleCount > 1 ? textData.sourceIcon : null, dateStr);
                sourceView.setVisibility(subtitleCount > 1 ? VISIBLE : GONE);

                // Read items go through setExpanded, which switches the title to the dimmer a2
                // colour.
                setExpanded(itemData.isRead());
            }
        }
    }

    @Override
    public void setExpanded(boolean expand) {
        // The colour is reset only when the state actually changes, which avoids repeated lookups
        // on rebinds.
        if (expanded != expand) {
            expanded = expand;
            titleView.setTextColorName(expand ? "theme_home_feeds_color_a2" : "theme_home_feeds_color_a1");
        }
    }

    @Override
    public void onRecycle() {
        // Frees the thumbnail so a recycled card holds no image until it is bound again.
        imageView.releaseImage();
    }

    @Override
    public int getCardType() {
        return 7;
    }

}
