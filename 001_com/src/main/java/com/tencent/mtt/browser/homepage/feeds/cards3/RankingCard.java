/*
 * Renders a top-news card extended with a ranking row and an optional clickable comment bar. The
 * ranking row is a headline with an icon, followed by up to three medal entries. The static
 * measureHeight and getImageUrls read a FeedsItemData whose UI data is a HomepageFeedsUI36, before
 * any view is bound. bindData passes that payload to the base class's setTitle, bindImage and
 * bindTag, then sets the ranking row and the comment bar, showing or hiding each child so that a
 * reused card keeps no stale entries. A click on the comment bar opens the payload's comment URL
 * and reports the click, and onEvent works only on the main thread.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI36;
import com.tencent.mtt.browser.homepage.feeds.cards.TopNewsCardBase;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

/**
 * 排行榜卡片
 */
public final class RankingCard extends TopNewsCardBase implements View.OnClickListener {

    /**
     * Every dimension below is read once when the class loads and shared by all instances and by
     * measureHeight.
     */
    private static final int rankHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.RANK_ROW_HEIGHT);
    private static final int commentHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.COMMENT_BAR_HEIGHT);
    /**
     * Bottom margin under the comment bar. It is also part of the bar's height term in
     * measureHeight.
     */
    private static final int commentSpacing = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SPACING_SMALL);

    private static final int textSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.RANK_TEXT_SIZE);
    private static final int commentTextSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.COMMENT_TEXT_SIZE);

    // 视图位置相关
    private static final int iconPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.PADDING_MEDIUM);
    /**
     * Uses the same dimension as commentSpacing and arrowPadding.
     */
    private static final int itemPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SPACING_SMALL);
    private static final int medalLeftMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.MARGIN_MEDIUM);

    /**
     * Uses the same dimension as iconPadding.
     */
    private static final int commentPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.PADDING_MEDIUM);
    private static final int commentLeftMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.MARGIN_MEDIUM);
    private static final int arrowPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SPACING_SMALL);

    private QBLinearLayout rankLayout;
    private SimpleImageTextView chinaView;
    private SimpleImageTextView goldView;
    private SimpleImageTextView silverView;
    private SimpleImageTextView bronzeView;

    private QBLinearLayout commentLayout;
    private SimpleImageTextView commentText;
    private SimpleImageTextView arrowView;

    /**
     * Payload of the bound item. It stays null until bind runs, and onClick does nothing while it
     * is null.
     */
    private HomepageFeedsUI36 feedsData;

    public RankingCard(Context context) {
        super(context, true);
        initRankViews(context);
        initCommentViews(context);
    }

    /**
     * Here viewType only has to be non-zero, since the width comes from the image size. A payload
     * without an image URL measures 0. The total is the image height from calcImageHeight plus two
     * vertical paddings, plus the ranking row with its top and bottom margins. The comment bar and
     * its spacing count only when the comment text and URL are both non-empty, the same test
     * updateComment uses to show it. Example: image 300, padding 20 and row 48 give 300 + 40 + 88
     * = 428, and a bar of 40 with spacing 8 makes it 476.
     */
    public static int measureHeight(Context context, int viewType, Object data) {
        int height = 0;
        if (data != null && context != null && viewType != 0) {
            FeedsItemData item = (FeedsItemData) data;
            Object uiData = item.getUiData();
            if (uiData instanceof HomepageFeedsUI36) {
                HomepageFeedsUI36 rankingData = (HomepageFeedsUI36) uiData;
                if (rankingData.imageUrl != null) {
                   height += calcImageHeight(rankingData.imageWidth, rankingData.imageHeight) + HomeDimens.CARD_PADDING_VERTICAL * 2
                           + (HomeDimens.CARD_PADDING_VERTICAL + rankHeight + HomeDimens.CARD_PADDING_VERTICAL);
                    if (!TextUtils.isEmpty(rankingData.commentText) && !TextUtils.isEmpty(rankingData.commentUrl))
                        height += commentHeight + commentSpacing;
                }
            }
        }
        return height;
    }

    public static ArrayList<String> getImageUrls(Object data) {
        if (data instanceof FeedsItemData) {
            FeedsItemData item = (FeedsItemData) data;
            Object uiData = item.getUiData();
            if (uiData instanceof HomepageFeedsUI36) {
                ArrayList<String> ret = new ArrayList<String>();
                HomepageFeedsUI36 rankingData = (HomepageFeedsUI36) uiData;
                // Writes the built URL back into the shared payload, so the later bindImage call
                // in bind uses that same URL.
                rankingData.imageUrl = TopNewsCardBase.buildImageUrl(rankingData.imageUrl, rankingData.imageWidth, rankingData.imageHeight);
                ret.add(rankingData.imageUrl);
                return ret;
            }
        }
        return null;
    }

    /**
     * Builds one horizontal row with four children in a fixed order: the headline, then the gold,
     * silver and bronze entries.
     */
    private void initRankViews(Context context) {
        /* header layout */
        rankLayout = new QBLinearLayout(context);
        rankLayout.setOrientation(QBLinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rankParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rankHeight);
        // These margins match the two extra CARD_PADDING_VERTICAL terms that measureHeight adds
        // around rankHeight.
        rankParams.topMargin = HomeDimens.CARD_PADDING_VERTICAL;
        rankParams.bottomMargin = HomeDimens.CARD_PADDING_VERTICAL;
        rankLayout.setLayoutParams(rankParams);
        rankLayout.setGravity(Gravity.FILL);
        addView(rankLayout);

        /* china icon */
        chinaView = new SimpleImageTextView(context);
        chinaView.setImageEnabled(true);
        chinaView.setImageName("home_feeds_china");
        chinaView.setTextSize(textSize);
        chinaView.setTextColorName("theme_home_feeds_color_a1");
        // Weight 1 gives the headline all the width left over, so the medal entries after it sit
        // at the far end of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        chinaView.setLayoutParams(params);
        chinaView.setContentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon sits before the headline text, with iconPadding after it.
        chinaView.setImagePadding(0, 0, iconPadding, 0);
        rankLayout.addView(chinaView);

        goldView = new SimpleImageTextView(context);
        goldView.setImageEnabled(true);
        goldView.setImageName("home_feeds_gold_medal");
        goldView.setTextSize(textSize);
        goldView.setTextColorName("theme_home_feeds_color_a1");
        goldView.setContentGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gold gets no left margin. Silver and bronze each get medalLeftMargin to space them out.
        itemParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        goldView.setLayoutParams(itemParams);
        goldView.setImagePadding(0, 0, itemPadding, 0);
        rankLayout.addView(goldView);

        silverView = new SimpleImageTextView(context);
        silverView.setImageEnabled(true);
        silverView.setImageName("home_feeds_silver_medal");
        silverView.setTextSize(textSize);
        silverView.setTextColorName("theme_home_feeds_color_a1");
        silverView.setContentGravity(Gravity.CENTER_VERTICAL);
        itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.leftMargin = medalLeftMargin;
        itemParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        silverView.setLayoutParams(itemParams);
        silverView.setImagePadding(0, 0, itemPadding, 0);
        rankLayout.addView(silverView);

        bronzeView = new SimpleImageTextView(context);
        bronzeView.setImageEnabled(true);
        bronzeView.setImageName("home_feeds_bronze_medal");
        bronzeView.setTextSize(textSize);
        bronzeView.setTextColorName("theme_home_feeds_color_a1");
        bronzeView.setContentGravity(Gravity.CENTER_VERTICAL);
        itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.leftMargin = medalLeftMargin;
        itemParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        bronzeView.setLayoutParams(itemParams);
        bronzeView.setImagePadding(0, 0, itemPadding, 0);
        rankLayout.addView(bronzeView);
    }

    /**
     * Builds the comment bar at a fixed commentHeight with commentSpacing below it, the same two
     * values measureHeight adds. The whole bar is clickable and sends clicks to onClick.
     */
    private void initCommentViews(Context context) {
        /* comment layout */
        commentLayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, commentHeight);
        commentParams.bottomMargin = commentSpacing;
        commentLayout.setLayoutParams(commentParams);
        commentLayout.setPadding(0, commentPadding, 0, commentPadding);
        commentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        commentLayout.setBackgroundColorKey(QBStyleConstants.DEFAULT_ID, "theme_home_feeds_color_comment_bkg");
        commentLayout.setClickable(true);
        commentLayout.setOnClickListener(this);
        addView(commentLayout);

        /* comment text */
        commentText = new SimpleImageTextView(context);
        commentText.setTextSize(commentTextSize);
        commentText.setTextColorName("theme_home_feeds_color_b5");
        commentText.setContentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Weight 1 makes the text take the free width, pushing the arrow to the end of the bar.
        LinearLayout.LayoutParams commentTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        commentTextParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        commentTextParams.leftMargin = commentLeftMargin;
        commentText.setLayoutParams(commentTextParams);
        commentText.setVisibility(VISIBLE);
        commentLayout.addView(commentText);

        /* arrow text */
        arrowView = new SimpleImageTextView(context);
        arrowView.setImageEnabled(true);
        arrowView.setImagePosition(1);
        // The arrow's text is a fixed resource string set once here, so bind never changes it.
        arrowView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.ARROW_DIC));
        arrowView.setTextSize(commentTextSize);
        arrowView.setTextColorName("theme_home_feeds_color_a3");
        arrowView.setImageName("theme_item_arrow_normal");
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        arrowView.setLayoutParams(arrowParams);
        arrowView.setImagePadding(arrowPadding, 0, arrowPadding, 0);
        arrowView.setVisibility(VISIBLE);
        commentLayout.addView(arrowView);
    }

    private void updateComment(String title, String content) {
        // The bar appears only when both the text and the URL are non-empty. The URL is not shown,
        // but onClick later opens it from the payload.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            commentLayout.setVisibility(VISIBLE);
            // Cuts the displayed text down with HomepageViewUtils.truncate and a limit of 14.
            title = HomepageViewUtils.truncate(title, 14);
            commentText.setText(title);
        } else
            commentLayout.setVisibility(GONE);
    }

    private void updateRanking(String title, ArrayList<String> items) {
        // The headline view is hidden whenever the headline is empty.
        if (TextUtils.isEmpty(title))
            chinaView.setVisibility(GONE);
        else {
            chinaView.setText(title);
            chinaView.setVisibility(VISIBLE);
        }

        // Each medal view gets text and becomes visible when the list has an entry at its
        // position, and is hidden otherwise, so a reused card never shows an earlier item's entry.
        // With two items, gold and silver are shown and bronze is hidden. With none, all three are
        // hidden.
        int count = items.size();
        if (count > 0) {
            goldView.setText(items.get(0));
            goldView.setVisibility(VISIBLE);
        }

        if (count > 1) {
            silverView.setText(items.get(1));
            silverView.setVisibility(VISIBLE);
        }

        if (count > 2) {
            bronzeView.setText(items.get(2));
            bronzeView.setVisibility(VISIBLE);
        } else
            bronzeView.setVisibility(GONE);

        // Silver and gold are hidden here, after the show steps above, because those steps only
        // ever make them visible.
        if (count < 2) {
            silverView.setVisibility(GONE);
        }
        if (count == 0) {
            goldView.setVisibility(GONE);
        }
    }

    @Override
    public void onEvent(int action) {
        // Events from other threads are dropped. Event 1 hands off to the base class's
        // recycleViews.
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        switch (action) {
            case 1:
                super.recycleViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(Object data, boolean nightMode) {
        if (data instanceof FeedsItemData) {
            FeedsItemData itemData = (FeedsItemData) data;
            Object uiData = itemData.getUiData();
            if (uiData instanceof HomepageFeedsUI36) {
                bind(itemData, (HomepageFeedsUI36) uiData);
            }
        }
    }

    private void bind(FeedsItemData data, HomepageFeedsUI36 ui) {
        // Both fields are stored first so that onClick and the base class see the new item once
        // any view is updated.
        this.itemData = data;
        this.feedsData = ui;
        setTitle(itemData.title);

        // The image URL may already have been rewritten by getImageUrls.
        bindImage(feedsData.imageUrl, feedsData.imageWidth, feedsData.imageHeight);
        bindTag(feedsData.tagText, feedsData.tagUrl, itemData.statInfo);
        updateRanking(feedsData.rankTitle, feedsData.rankItems);
        updateComment(feedsData.commentText, feedsData.commentUrl);
    }

    @Override
    public void setExpanded(boolean expand) {
    }

    @Override
    public int getCardType() {
        return 36;
    }

    @Override
    public void onClick(View v) {
        if (feedsData != null && itemData != null) {
            // Opens the comment URL with the item's statType, reports that statType, then reports
            // a click for the whole item.
            HomepageViewUtils.openUrl(feedsData.commentUrl, itemData.statType);
            HomepageViewUtils.reportAction(itemData.statType);
            FeedsReportManager.getInstance().reportClick(itemData);
        }
    }

}
