/*
 * Abstract FeedsItemBase card built on a fixed-width frame. The frame holds a full-width image, a
 * title strip pinned over the image's bottom edge, and a tag added on demand in the top-left
 * corner. Card width is the screen width minus both horizontal margins, fixed at class load. Image
 * height follows the source aspect ratio through calcImageHeight, and buildImageUrl requests an
 * image of that size. Subclasses fill the card through setTitle, bindImage and bindTag and must
 * set itemData first, because bindImage and bindTag read its ids; deactivate turns the image and
 * tag off, and recycleViews turns them on.
 */
package com.tencent.mtt.browser.homepage.feeds.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.card.CardDimens;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.TagView;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public abstract class TopNewsCardBase extends FeedsItemBase {
    /**
     * static final, so it is computed once at class load and does not follow later changes in
     * screen width.
     */
    private static final int cardWidth = HomepageViewUtils.getScreenWidth() - CardDimens.horizontalMargin * 2;
    /**
     * Default 168:328 aspect; for example, a 656 px card gives 656 × 168 / 328 = 336 px.
     */
    private static final int imageHeight = cardWidth * 168 / 328;
    private static final int titleHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.largeHeight);
    private static final int textMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.textMargin);
    private static final int tagWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.tagWidth);
    private static final int tagHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.tagHeight);
    private static final int tagLeftMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.textMargin);

    private QBFrameLayout contentFrame;

    private FeedsImageView2 imageView;
    private SimpleImageTextView titleView;
    // 标签
    private TagView tagView;

    public TopNewsCardBase(Context context, boolean isVideo) {
        // isVideo is passed on as FeedsItemBase's vertical flag.
        super(context, isVideo);
        // 内容是一个FrameLayout，标题压在图片下部
        contentFrame = new QBFrameLayout(context);
        // WRAP_CONTENT height lets the frame follow whatever height bindImage gives the image.
        addView(contentFrame, new LayoutParams(cardWidth, LayoutParams.WRAP_CONTENT));

        // 图片
        imageView = new FeedsImageView2(context);
        imageView.setFadeEnabled(false);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(cardWidth, imageHeight);
        fllp.gravity = Gravity.CENTER_HORIZONTAL;
        contentFrame.addView(imageView, fllp);
        // 标题
        QBLinearLayout titleBgLayout = new QBLinearLayout(context);
        titleBgLayout.setGravity(Gravity.BOTTOM);
        // The strip is titleHeight tall and pinned to the frame's bottom; BOTTOM gravity keeps the
        // title at the strip's lower edge, over the image.
        titleBgLayout.setBackgroundNormalIds("home_feeds_top_news_title_bg", QBStyleConstants.NONE);
        fllp = new FrameLayout.LayoutParams(cardWidth, titleHeight);
        fllp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        contentFrame.addView(titleBgLayout, fllp);

        titleView = new SimpleImageTextView(context);
        // itemPaddingH holds the title text size dimension and is used here as the text size.
        titleView.setTextSize(itemPaddingH);
        titleView.setTextColorName("theme_home_feeds_color_a5");
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lllp.bottomMargin = itemPaddingV;
        lllp.leftMargin = textMargin;
        lllp.rightMargin = textMargin;
        titleBgLayout.addView(titleView, lllp);
    }

    /**
     * 根据图片尺寸计算图片的高度
     */
    protected static int calcImageHeight(int width, int height) {
        int h = imageHeight;
        // Zero or negative sizes fall back to the default ratio; otherwise the height scales with
        // the source, so a 656×336 image on a 328 px card gives 328 × 336 / 656 = 168.
        if (width > 0 && height > 0) {
            h = cardWidth * height / width;
        }

        return h;
    }

    /**
     * 根据图片尺寸计算图片Url
     */
    protected static String buildImageUrl(String url, int width, int height) {
        // Uses the same height as bindImage, so the requested image matches the size it is
        // displayed at.
        return HomepageViewUtils.getSizedImageUrl(url, cardWidth, calcImageHeight(width, height));
    }

    public void recycleViews() {
        if (imageView != null) {
            imageView.activate();
        }

        if (tagView != null) {
            tagView.activate();
        }
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置图片Url和尺寸
     */
    protected void bindImage(String url, int width, int height) {
        // itemData's tabId and itemId are read directly, so itemData must be set before this call.
        imageView.setImageUrl(url, itemData.tabId, itemData.itemId);
        // 按照原始尺寸的比例显示
        int realHeight = calcImageHeight(width, height);
        // The existing params object is edited in place rather than replaced through
        // setLayoutParams.
        imageView.getLayoutParams().height = realHeight;
    }

    // 显示标签
    protected void bindTag(String videoLength, String date, String playCounts) {
        // A null or empty video length hides the tag; date and play count alone never make it
        // appear.
        if (TextUtils.isEmpty(videoLength)) {
            if (tagView != null) {
                tagView.setVisibility(GONE);
            }
        } else {
            // The tag is created on first need and added last to the frame, so it draws above the
            // image and the title.
            if (tagView == null) {
                tagView = new TagView(getContext());
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tagWidth, tagHeight);
                flp.gravity = Gravity.TOP | Gravity.LEFT;
                flp.leftMargin = tagLeftMargin;
                contentFrame.addView(tagView, flp);
            }
            tagView.setVisibility(VISIBLE);
            tagView.setDate(date);
            // itemData is dereferenced on this path as well.
            tagView.setTagInfo(videoLength, playCounts, itemData.itemId);
        }
    }

    @Override
    public void deactivate() {
        if (imageView != null) {
            imageView.deactivate();
        }

        if (tagView != null) {
            tagView.deactivate();
        }
    }
}
