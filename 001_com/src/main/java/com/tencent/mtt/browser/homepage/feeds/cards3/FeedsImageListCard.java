/*
 * Builds a home feed card with a header row (a round icon beside a title) above a two-column,
 * three-row grid of text items, each of which can show a tag, and paints divider lines over the
 * grid. The constructor creates every child view once. bind takes a HomepageFeedsUI29 out of a
 * FeedsItemData and pushes the title, the icon and six item entries into the prebuilt rows, or
 * clears every row when fewer than six entries exist. Each row opens its item's url and reports
 * clicks through the itemData field that bind sets on the card. computeHeight ignores its
 * arguments and returns a fixed height built from the header and list constants.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent8;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI29;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ItemGridLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsImageListCard extends FeedsItemBase implements HomeCardItem {
    public static final int TITLE_TEXT_SIZE = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_header_text_size);
    public static final int HEADER_HEIGHT = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_header_height);
    public static final int ICON_SIZE = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_icon_size);
    public static final int HEADER_TOP_MARGIN = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_header_top_margin);

    public static final int ITEM_TEXT_SIZE = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_item_text_size);
    /**
     * ITEM_HEIGHT reads the same dimen as HEADER_HEIGHT, so each grid row is as tall as the
     * header, and LIST_HEIGHT holds the three rows.
     */
    public static final int ITEM_HEIGHT = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_header_height);
    public static final int LIST_HEIGHT = ITEM_HEIGHT * 3;

    public static final int TAG_TEXT_SIZE = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_tag_text_size);

    public static final int TAG_HEIGHT = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_tag_height);
    public static final int TAG_PADDING = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_tag_padding);
    /**
     * ITEM_PADDING reads the same dimen as TAG_HEIGHT, so the horizontal padding inside each item
     * equals the tag height.
     */
    public static final int ITEM_PADDING = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_tag_height);
    public static final int TAG_LEFT_MARGIN = ResourceUtils.getDimenSize(FeedsResIds.FeedsDimenIds.feeds_item_margin);
    /**
     * The colour is set in the constructor and again in switchSkin, and dispatchDraw uses it for
     * every divider line.
     */
    private Paint dividerPaint = new Paint();

    private QBLinearLayout headerLayout;
    private FeedsImageView2 headerIcon;
    private SimpleImageTextView titleView;
    private ItemGridLayout itemList;

    private HomepageFeedsUI29 cardData;

    public FeedsImageListCard(Context context) {
        super(context, true, false);
        // The card itself has no padding: the header is inset by its own margins, and the grid
        // spans the full width.
        setPadding(0, 0, 0, 0);

        headerLayout = new QBLinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, HEADER_HEIGHT);
        lp.leftMargin = HomeDimens.PADDING_HORIZONTAL;
        lp.rightMargin = HomeDimens.PADDING_HORIZONTAL;
        lp.topMargin = HEADER_TOP_MARGIN;
        addView(headerLayout, lp);

        headerIcon = new FeedsImageView2(context, true);
        headerIcon.setBorderEnabled(false);
        // A radius of half the icon size makes the square icon draw as a circle.
        headerIcon.setCornerRadius((float) (ICON_SIZE / 2));
        lp = new LayoutParams(ICON_SIZE, ICON_SIZE);
        // The icon has weight 0 and the title has weight 1, so the title takes whatever width the
        // icon leaves.
        lp.weight = 0;
        lp.rightMargin = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.feeds_header_top_margin);
        headerLayout.addView(headerIcon, lp);

        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        titleView.setTextColorName("theme_home_feeds_color_a1");
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        headerLayout.addView(titleView, lp);

        // two columns, three rows
        itemList = new ItemGridLayout(context);
        itemList.setColumnCount(2);
        itemList.setRowCount(3);
        itemList.setStretchItems(true);
        addView(itemList, new LayoutParams(LayoutParams.MATCH_PARENT, LIST_HEIGHT));

        // Six rows fill the 2×3 grid, and bind reuses them on every call instead of creating new
        // views.
        for(int i=0;i<6;i++){
            ImageListItemView item = new ImageListItemView(context);
            ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
            itemList.addView(item, lp2);
        }

        dividerPaint.setColor(ResourceUtils.getColor("theme_home_feeds_item_divider_color"));
    }

    /**
     * Every card of this type gets the same height, HEADER_HEIGHT + 3 × ITEM_HEIGHT, whatever the
     * context, default or data.
     */
    public static int computeHeight(Context context, int defaultHeight, Object data) {
        return HEADER_HEIGHT + LIST_HEIGHT;
    }

    @Override
    public int getCardType() {
        return 29;
    }

    @Override
    public void onStateChange(int stateNew) {

    }

    @Override
    public void setHighlighted(boolean highlighted) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void switchSkin() {
        // The colour is reloaded before the base class switches skins, so the next dispatchDraw
        // paints with the new theme.
        dividerPaint.setColor(ResourceUtils.getColor("theme_home_feeds_item_divider_color"));
        super.switchSkin();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // vertical divider between the columns, then a horizontal divider above each row
        int top = headerLayout.getBottom();
        // This is a 1 px vertical line at the horizontal centre, running from the grid top to the
        // card bottom; for a width of 1080 it covers x = 540 to 541.
        canvas.drawRect(getWidth()/2, top, getWidth() / 2 + 1, getHeight(), dividerPaint);
        for(int i = 0; i< 3; i++) {
            // Horizontal lines fall at top, top + ITEM_HEIGHT and top + 2 × ITEM_HEIGHT, and each
            // is inset by PADDING_HORIZONTAL on both sides.
            canvas.drawRect(HomeDimens.PADDING_HORIZONTAL, top, getWidth() - HomeDimens.PADDING_HORIZONTAL, top + 1, dividerPaint);
            top += ITEM_HEIGHT;
        }
    }

    @Override
    public void bind(Object data, boolean force_update) {
        // Data of any other type is ignored, which leaves the previous binding and itemData in
        // place.
        if (!(data instanceof FeedsItemData)) {
            return;
        }

        Object d = ((FeedsItemData) data).getUiData();
        if (!(d instanceof HomepageFeedsUI29)) {
            return;
        }
        // itemData is assigned only after both type checks pass; the rows' click handlers read it
        // for reporting.
        itemData = (FeedsItemData) data;
        cardData = (HomepageFeedsUI29) d;

        titleView.setText(itemData.title);
        // A null or empty icon url hides the icon, and its right margin goes with it, so the title
        // starts at the left edge.
        if(!TextUtils.isEmpty(cardData.iconUrl)) {
            headerIcon.setImageUrl(cardData.iconUrl, itemData.categoryId, itemData.nodeType);
            headerIcon.setVisibility(VISIBLE);
        } else {
            headerIcon.setVisibility(GONE);
        }

        // Items are bound only when there are at least six, and then only the first six. With
        // fewer, every row is cleared.
        if(cardData.items != null && cardData.items.size() >= 6) {
            // The min guards against a grid holding fewer than six children; with the six built in
            // the constructor, n is 6.
            int n = Math.min(itemList.getChildCount(), 6);
            for(int i = 0; i< n; i++) {
                View child = itemList.getChildAt(i);
                HomepageFeedsComponent8 item = cardData.items.get(i);
                if(child instanceof ImageListItemView) {
                    ((ImageListItemView)child).bind(item, itemData.position);
                }
            }
        } else {
            // Every child added by the constructor is an ImageListItemView, which is why this
            // unchecked cast holds; each row is bound to null so it shows nothing.
            for(int i = 0; i < itemList.getChildCount(); i++) {
                ((ImageListItemView)itemList.getChildAt(i)).bind(null, itemData.position);
            }
        }
    }

    /**
     * The class is an inner (non-static) class so that onClick can report the enclosing card's
     * itemData.
     */
    private class ImageListItemView extends QBLinearLayout implements OnClickListener {
        private HomepageFeedsComponent8 component = null;
        /**
         * The position stays -1 until the first bind copies itemData.position into it.
         */
        private int position = -1;

        private SimpleImageTextView titleText;
        private SimpleImageTextView tagText;

        public ImageListItemView(Context context) {
            super(context);
            setOnClickListener(this);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundIds(QBStyleConstants.NONE,
                    QBStyleConstants.NONE,
                    QBStyleConstants.NONE,
                    "theme_home_feeds_item_pressed_bg");
            setPadding(ITEM_PADDING, 0, ITEM_PADDING, 0);

            titleText = new SimpleImageTextView(context);
            titleText.setTextColorName("theme_home_feeds_color_a1");
            titleText.setTextSize(ITEM_TEXT_SIZE);
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            tagText = new SimpleImageTextView(context);
            tagText.setTextSize(TAG_TEXT_SIZE);
            tagText.setTextGravity(Gravity.CENTER);
            tagText.setBackgroundName("home_feeds_comment_tag_red_bg", QBStyleConstants.NONE);
            tagText.setTextColorName("home_feeds_comment_tag_red");
            tagText.setPadding(TAG_PADDING, 0, TAG_PADDING, 0);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, TAG_HEIGHT);
            lp.leftMargin = TAG_LEFT_MARGIN;
            addView(tagText, lp);
        }

        /**
         * A null component clears the title and hides the tag, so a reused row shows nothing from
         * an earlier binding.
         */
        public void bind(HomepageFeedsComponent8 component, int position) {
            this.component = component;
            this.position = position;

            if(this.component != null) {
                titleText.setText(this.component.title);
                if(!TextUtils.isEmpty(this.component.tag)) {
                    tagText.setText(this.component.tag);
                    tagText.setVisibility(VISIBLE);
                } else {
                    tagText.setVisibility(GONE);
                }
            } else {
                titleText.setText("");
                tagText.setVisibility(GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // A cleared row opens nothing but still reports the click with its stored position and
            // the card's itemData.
            if(component != null) {
                HomepageViewUtils.openUrl(component.url, this.position);
            }
            HomepageViewUtils.reportItemClick(this.position);
            FeedsReportManager.getInstance().reportClick(itemData);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if(tagText.getVisibility() != GONE) {
                // keep the tag fully visible and shrink the title when both do not fit
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                // The usable width is the offered width minus ITEM_PADDING on each side.
                final int wlimit = width - ITEM_PADDING * 2;
                final int wlimit2 = wlimit;

                ViewGroup.LayoutParams lp = tagText.getLayoutParams();
                // Both children are first measured with UNSPECIFIED specs to get their natural
                // widths.
                int spec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.UNSPECIFIED);
                int spec2 = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.UNSPECIFIED);
                tagText.measure(spec, spec2);

                lp = titleText.getLayoutParams();
                int wspec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.UNSPECIFIED);
                int hspec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.UNSPECIFIED);
                titleText.measure(wspec, hspec);

                // For example, with a width of 500, ITEM_PADDING 10 (limit 480), a tag of 80, a
                // margin of 12 and a title of 420: 420 + 80 + 12 = 512 > 480, so the title is
                // remeasured to exactly 480 − 80 − 12 = 388.
                if(titleText.getMeasuredWidth() + tagText.getMeasuredWidth() + TAG_LEFT_MARGIN > wlimit2) {
                    wspec = MeasureSpec.makeMeasureSpec(wlimit2 - tagText.getMeasuredWidth() - TAG_LEFT_MARGIN, MeasureSpec.EXACTLY);
                    titleText.measure(wspec, hspec);
                }
                // The row takes the full size offered by its parent, whatever its children
                // measured.
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void switchSkin() {
            super.switchSkin();
            // The tag padding is reapplied after the base skin switch so the tag keeps its
            // horizontal TAG_PADDING.
            tagText.setPadding(TAG_PADDING, 0, TAG_PADDING, 0);
        }
    }
}
