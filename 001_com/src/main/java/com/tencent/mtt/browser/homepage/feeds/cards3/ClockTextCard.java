/*
 * Shows a UI33 feed card: an image with a tag from the base class, then up to three lines of body
 * text led by a drawn clock badge holding the time text, then a footer line. bindData accepts a
 * FeedsItemData whose ui data is a HomepageFeedsUI33 with a component, and binds image, tag, text
 * and footer in turn. getCardHeight mirrors that layout with the same paddings and the same
 * three-line limit. The nested ClockSpan draws the time prefix as a badge with one static Paint,
 * whose colours switchSkin refreshes before the text is rebuilt.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent6;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI33;
import com.tencent.mtt.browser.homepage.feeds.card.TagResources;
import com.tencent.mtt.browser.homepage.feeds.cards.TopNewsCardBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.external.res.values.ids.DimenIds;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;

import java.util.ArrayList;

/**
 * 带时钟的文本卡片(UI33)
 */
public final class ClockTextCard extends TopNewsCardBase {
    
    /**
     * Shared by the text view and by getCardHeight's measurement, so the measured and drawn text
     * use one size and one line spacing.
     */
    private static final int titleTextSize = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.titleTextSize);
    private static final int titleLineSpacing = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.smallSpacing);

    private HomepageFeedsUI33 feedData;
    
    private HeadTextView titleView2;
    /**
     * Its layout height is FeedsFooterView.getLeftMargin(), the same value getCardHeight adds for
     * the footer.
     */
    private FeedsFooterView metaView;

    public ClockTextCard(Context context) {
        super(context, true);

        this.titleView2 = new HeadTextView(context);
        this.titleView2.setTextSize(titleTextSize);
        this.titleView2.setTextColorIds("theme_home_feeds_color_a1", "theme_home_feeds_color_a1_alpha_66");
        this.titleView2.setLineSpacing(titleLineSpacing, 1.f);
        this.titleView2.setMaxLines(3);
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // getCardHeight adds one HomeDimens.verticalPadding for this margin whenever there is body
        // text.
        titleLP.topMargin = HomeDimens.verticalPadding;
        addView(this.titleView2, titleLP);

        this.metaView = new FeedsFooterView(context);
        LinearLayout.LayoutParams footViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        footViewLP.topMargin = itemPaddingV;
        addView(this.metaView, footViewLP);
    }

    /**
     * Computes the height before the card is bound. A null item or context, a zero width, ui data
     * other than HomepageFeedsUI33, or a null component all give 0.
     */
    public static int getCardHeight(Context context, int viewWidth, Object itemData) {
        int height = 0;
        if (itemData == null || context == null || viewWidth == 0) {
            return 0;
        }

        Object data = ((FeedsItemData) itemData).getUiData();
        if (!(data instanceof HomepageFeedsUI33)) {
            return 0;
        }
        
        HomepageFeedsUI33 feedsData = (HomepageFeedsUI33) data;
        if (feedsData.component == null) {
            return 0;
        }

        // Image height comes from the base class's calcImageHeight on the item's declared image
        // size, plus vertical padding above and below.
        height = calcImageHeight(feedsData.imageWidth, feedsData.imageHeight);
        height += HomeDimens.verticalPadding + HomeDimens.verticalPadding;
        if (!TextUtils.isEmpty(feedsData.text)) {
            height += HomeDimens.verticalPadding;
            // A fixed string is prepended before measuring, so the line count includes the room
            // the badge takes at the start of the first line. The limit of 3 matches
            // setMaxLines(3) in the constructor.
            height += HomepageViewUtils.measureTextHeight(context, titleTextSize, viewWidth, titleLineSpacing, 3, "    00:00  " + feedsData.text);
        }

        // Footer space is added when there is footer info or at least one footer text, in line
        // with bindHeader's choice to show the footer.
        if (feedsData.component.footerInfo != null || (feedsData.component.footerTexts != null && feedsData.component.footerTexts.size() > 0)) {
            height += itemPaddingV + FeedsFooterView.getLeftMargin();
        }

        return height;
    }

    @Override
    public int getCardType() {
        return 33;
    }
    
    @Override
    public void onAction(int type) {
        // Actions that arrive off the main thread are dropped, since the handling touches views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        switch (type) {
        case 1: {
            super.recycleViews();
            break;
        }
        default:
            break;
        }
    }
    
    private void bindHeader(HomepageFeedsComponent6 component) {
        // Only the first footer text is used; an absent or empty list leaves it empty.
        String headContent = "";
        if (component.footerTexts != null && component.footerTexts.size() > 0) {
            headContent = component.footerTexts.get(0);
        }
        
        // With neither text nor footer info the footer is GONE and takes no space.
        if (TextUtils.isEmpty(headContent) && component.footerInfo == null) {
            metaView.setVisibility(View.GONE);
        } else {
            metaView.bindText(component.footerInfo, headContent);
            metaView.setVisibility(View.VISIBLE);
        }
    } 
    
    /**
     * Shows text in titleView2, optionally led by postfix drawn as a ClockSpan. Empty text hides
     * the view; an empty postfix shows the text plain.
     */
    private void bindText(String postfix, String text) {
        if (TextUtils.isEmpty(text)) {
            titleView2.setVisibility(View.GONE);
            return;
        }
        
        if (TextUtils.isEmpty(postfix)) {
            titleView2.setText(text);
            titleView2.setVisibility(View.VISIBLE);
            return;
        }
        
        Spannable textToSet = new SpannableString(postfix + text);
        
        // TextUtils.equals compares characters, not spans, so text that is already on screen skips
        // rebuilding the spans. switchSkin clears the view first to get past this check.
        if (TextUtils.equals(titleView2.getText(), textToSet)) {
            return;
        }
        
        // The prefix range gets the clock badge, and the rest gets the a1 theme colour resolved at
        // this moment, so a theme change needs a rebind.
        textToSet.setSpan(new ClockSpan(), 0, postfix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textToSet.setSpan(new ForegroundColorSpan(
                ResourceUtils.getColor("theme_home_feeds_color_a1")),
                postfix.length(), textToSet.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView2.setText(textToSet);
        titleView2.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void bindData(Object data, boolean forceRefresh) {
        if (!(data instanceof FeedsItemData)) {
            return;
        }
        Object myData = ((FeedsItemData) data).getUiData();
        // Data without a component is ignored, just as getCardHeight gives it a height of 0.
        if (!(myData instanceof HomepageFeedsUI33) || ((HomepageFeedsUI33) myData).component == null) {
            return;
        }

        itemData = (FeedsItemData) data;
        feedData = (HomepageFeedsUI33) myData;
        
        bindText(null, itemData.title);
        bindImage(feedData.component.imageUrl, feedData.imageWidth, feedData.imageHeight);
        bindTag(feedData.component.tagText, feedData.component.tagStyle, itemData.itemId);
        
        // This call writes the same titleView2 as the title call above. The view ends up showing
        // the body text, led by the time badge when a time text exists, or hidden when the body
        // text is empty.
        bindText(feedData.component.timeText, feedData.text);
        bindHeader(feedData.component);
    }

    /**
     * Returns a one-element list holding the image URL for a UI33 item with a component, and null
     * otherwise. The component's imageUrl is overwritten with buildImageUrl's result for the
     * declared size, so later binds read the built URL.
     */
    public static ArrayList<String> buildTextList(Object data) {
        if (data instanceof FeedsItemData) {
            Object top = ((FeedsItemData) data).getUiData();
            if (top instanceof HomepageFeedsUI33 && ((HomepageFeedsUI33) top).component != null) {
                ArrayList<String> list = new ArrayList<String>();                
                HomepageFeedsUI33 feedData = (HomepageFeedsUI33) top;
                
                feedData.component.imageUrl = 
                        buildImageUrl(feedData.component.imageUrl, feedData.imageWidth, feedData.imageHeight);
                list.add(feedData.component.imageUrl);
                return list;
            }
        }
        return null;
    }
    
    @Override
    public void applyTheme(boolean isNightMode) {
    }

    @Override
    public void recycle() {
        super.recycle();
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // The shared paint colour and the clock alpha must follow the new night mode before the
        // text is rebuilt.
        ClockSpan.refreshColors();
        // Clearing the text gets past bindText's equality check and forces new spans in the new
        // colours.
        titleView2.setText("");
        // Relies on an earlier bindData, since feedData and its component are read directly.
        bindText(feedData.component.timeText, feedData.text);
    }
    
    /**
     * Replaces the time prefix with a badge made of a tag background, a clock icon and the prefix
     * text. All three are drawn at fixed offsets from the canvas origin rather than at the given x
     * and y. It therefore lines up only as the first characters of the first line, which is where
     * bindText places it.
     */
    static class ClockSpan extends ReplacementSpan {

        private static final int iconWidth = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.tagIconWidth);
        private static final int clockSize = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.clockSize);
        private static final int iconHeight = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.tagIconHeight);
        private static final int rightPadding = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.smallMargin);
        
        private static final int iconTop = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.smallSpacing);
        private static final int clockTop = iconTop + ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.clockTopOffset);
        private static final int clockLeft = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.smallSpacing);
        
        private static final int textSize = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.clockSize);
        private static final int textBaseline = iconTop + ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.tagTextBaselineOffset);
        private static final int textLeft = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.tagTextLeft);
        
        /**
         * One Paint and one alpha are shared by every ClockSpan, so refreshColors updates all
         * spans at once.
         */
        private static Paint paint = new Paint();
        private static int alpha = 255;
        
        static {
            refreshColors();
            paint.setTextSize(textSize);
        }
        
        public static void refreshColors() {
            // In night mode the clock icon is drawn at alpha 127, about half of the full opacity
            // of 255.
            alpha = BrowserSettingHelper.getInstance().isNightMode() ? 127 : 255;
            paint.setColor(ResourceUtils.getColor(TagResources.getTextColorName(2)));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                float x, int top, int y, int bottom, Paint paint) {
                    
            int drawY = iconTop, drawX = iconWidth;
            int drawBottom = drawY + iconHeight;

            Drawable normalDrawable = ResourceUtils.getDrawable(TagResources.getBackgroundName(2));
            if (normalDrawable != null) {
                // The background runs from x 2 to iconWidth, and from iconTop down by iconHeight
                // pixels.
                normalDrawable.setBounds(2, drawY, drawX, drawBottom);
                normalDrawable.draw(canvas);
            }
            
            drawY = clockTop;
            drawX = clockLeft;
            
            Drawable clock = ResourceUtils.getDrawable("home_feeds_clock");
            if (clock != null) {
                clock.setAlpha(alpha);
                clock.setBounds(drawX, drawY, drawX + clockSize, drawY + clockSize);
                clock.draw(canvas);
            }
            
            // The card's horizontal padding is read on each draw and handed to
            // BitmapMasker.drawText together with the prefix range.
            float cardPaddingH = ResourceUtils.getDimension(DimenIds.cardPaddingHorizontal);
            
            // the span's own paint is used, not the one passed in
            BitmapMasker.drawText(canvas, ClockSpan.paint, textLeft, textBaseline, cardPaddingH, text, start, end);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                          Paint.FontMetricsInt fm) {
            // Reserves iconWidth plus rightPadding across, so the body text starts after the badge
            // with a gap.
            Rect rect = new Rect(0, 0, iconWidth + rightPadding, iconHeight);

            // Ascent and top of minus iconHeight, with zero descent and bottom, make the line at
            // least iconHeight tall above the baseline. When fm is null only the width is
            // reported.
            if (fm != null) {
                fm.ascent = -rect.bottom;
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }

            return rect.right;
        }
    }
}
