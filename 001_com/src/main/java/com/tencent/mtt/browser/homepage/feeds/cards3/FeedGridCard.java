/*
 * Shows a homepage feed card as a grid of icon-and-title cells, four per row, for a
 * HomepageFeedsUI27 data object. The Context constructor builds eight GridItemView cells once and
 * reuses them. bindData accepts only 4 or 8 components: it sets the row count, binds that many
 * cells and hides the rest. onViewEvent and releaseResources touch only the first rowCount * 4
 * cells, so they do nothing until a bind has succeeded. onMeasure centres the grid, and each cell
 * keeps an owner reference so a click can report the card's current feed data.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent4;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI27;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ItemGridLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class FeedGridCard extends ItemGridLayout implements HomeCardItem {
    /**
     * Read through getFontSize rather than getDimensionPixelSize, and applied as the corner radius
     * of every cell image.
     */
    static final int cornerRadius = ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.gridCornerRadius);

    static final int itemPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridPadding);
    static final int tagSpacing = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridTagSpacing);
    static final int tagLeftMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridTagLeftMargin);
    static final int iconMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridIconMargin);

    static final int gridGap = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.itemGap);
    static final int textPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridTextPadding);

    static final int iconSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.iconSize);
    /**
     * One cell is the icon plus gridGap on each side; for example, iconSize 48 and gridGap 8 give
     * a cell width of 64.
     */
    static final int cellWidth = iconSize + gridGap * 2;
    static final int titleHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridTitleHeight);

    static final int subtitleHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridTitleHeight);
    static final int subtitleSpacing = subtitleHeight;
    static final int sidePadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.gridPadding);
    /**
     * Width the grid should occupy; onMeasure splits whatever measured width is left over into
     * equal side padding.
     */
    static final int gridWidth = HomepageViewUtils.getCardWidth() - sidePadding * 2;

    private FeedsItemData feedData;
    private HomepageFeedsUI27 feedUI;

    /**
     * Number of visible rows: 1 or 2 after a successful bind, 0 before. It bounds the per-cell
     * loops in onViewEvent and releaseResources.
     */
    private int rowCount;

    /**
     * Always eight cells, the largest count bindData accepts, created in the constructor and
     * reused on every bind.
     */
    private ArrayList<GridItemView> items;

    /**
     * Last horizontal padding computed in onMeasure.
     */
    private int measuredPadding;

    /**
     * Builds no cells and leaves items unset; only the Context constructor prepares the grid.
     */
    protected FeedGridCard() {
        super(null);
    }

    public FeedGridCard(Context context) {
        super(context);
        setPadding(sidePadding, itemPadding, sidePadding, itemPadding);
        items = new ArrayList<GridItemView>();
        // Eight cells are created up front so a 4-item bind and an 8-item bind differ only in
        // visibility; each cell is cellWidth wide and tall enough for the icon plus the title.
        for (int i = 0; i < 8; i++) {
            GridItemView item = new GridItemView(context);
            item.owner = this;
            items.add(item);
            addView(item, new LayoutParams(cellWidth, iconSize + titleHeight));
        }
    }

    /**
     * Collects each component's imageUrl in component order. Returns null when the param or its UI
     * data has the wrong type, and an empty list when there are no components.
     */
    public static ArrayList<String> getImageUrls(Object param) {
        if (!(param instanceof FeedsItemData)) {
            return null;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI27)) {
            return null;
        }

        ArrayList<String> titles = new ArrayList<String>();
        HomepageFeedsUI27 ui27 = (HomepageFeedsUI27)dataObj;
        if (ui27.components != null) {
            for (HomepageFeedsComponent4 component : ui27.components) {
                titles.add(component.imageUrl);
            }
        }

        return titles;
    }

    @Override
    public void onViewEvent(int event) {
        // Events arriving off the main thread are dropped, because the cell views may only be
        // touched on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        switch (event) {
            case 1: // 启动定时器
                // Only visible cells get their timer started: 4 cells for one row, 8 for two.
                for (int i = 0; i < rowCount * 4; i++) {
                    items.get(i).imageView.startTimer();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 数据绑定
     */
    @Override
    public void bindData(Object param, boolean manual) {
        // On a type mismatch nothing changes, and the cells keep showing the previous binding.
        if (!(param instanceof FeedsItemData)) {
            return;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI27)) {
            return;
        }

        // The fields are stored before the component check, so a null or badly sized component
        // list leaves these pointing at the new data while the cells and rowCount still reflect
        // the last valid bind.
        feedData = (FeedsItemData)param;
        feedUI = (HomepageFeedsUI27)dataObj;

        if (feedUI.components == null) {
            return;
        }

        // 图文区域
        int count = feedUI.components.size();
        // Any other count, for example 6, returns without touching the cells.
        if (count != 8 && count != 4) {
            return;
        }

        // 8 components give 2 rows and 4 give 1.
        rowCount = count / 4;
        setRowCount(rowCount);

        // Cells beyond count are reset and set to GONE, so a cell last bound for an 8-item card
        // keeps neither its old content nor its click target when the card is reused for 4 items.
        for (int i = 0; i < 8; i++) {
            GridItemView item = items.get(i);
            if (i < count) {
                // The card-level sourceTag and position plus the slot index i go to each cell;
                // onClick uses the index in its stat id.
                item.bind(feedUI.components.get(i), feedData.sourceTag, feedData.position, i);
                item.setVisibility(VISIBLE);
            } else {
                item.reset();
                item.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置是否夜间模式
     */
    @Override
    public void setNightMode(boolean isNightMode) {
    }

    /**
     * 视图回收，释放资源
     */
    @Override
    public void releaseResources() {
        // Only images of cells inside rowCount * 4 are released; cells hidden by the last bind
        // were already reset there.
        feedData = null;
        feedUI = null;
        for (int i = 0; i < rowCount * 4; i++) {
            items.get(i).imageView.releaseImage();
        }
    }

    @Override
    public void onRecycle() {

    }

    @Override
    public int getViewType() {
        // 27 pairs this view with HomepageFeedsUI27 data.
        return 27;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a measured width of 1080 and a gridWidth of 1000 give 40 on each side; a
        // narrower width is clamped to 0.
        int padding = (MeasureSpec.getSize(widthMeasureSpec) - gridWidth) / 2;
        if (padding <= 0) {
            padding = 0;
        }

        setHorizontalPadding(padding);

        if (measuredPadding != padding) {
            measuredPadding = padding;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * One grid cell: an icon with an optional corner tag above a centred title. A tap opens the
     * bound component's url.
     */
    private class GridItemView extends QBLinearLayout implements OnClickListener {

        public FeedsImageView2 imageView;

        public SimpleImageTextView titleView;

        /**
         * component, sourceTag and position together act as the cache key in bind; index is the
         * 0-based slot used in the click stat.
         */
        HomepageFeedsComponent4 component;
        FeedGridCard owner;
        private int position;
        private String sourceTag;
        private int index;

        protected GridItemView() {
            super(null);
        }

        GridItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            imageView = new FeedsImageView2(context);
            imageView.setCornerRadius(cornerRadius);
            addView(imageView, new LayoutParams(iconSize, iconSize));
            titleView = new SimpleImageTextView(context);
            titleView.setTextGravity(Gravity.CENTER);
            addView(titleView, new LayoutParams(cellWidth, titleHeight));
            setOnClickListener(this);
        }

        /**
         * Clears the image, corner tag and title, and nulls component so onClick ignores taps and
         * the next bind always redraws. index is left as it was.
         */
        public void reset() {
            imageView.setImageUrl(null, null, 0);
            imageView.setNeedTopRightIcon(false);
            titleView.setText("");
            component = null;

            sourceTag = null;
            position = 0;
        }

        public void bind(HomepageFeedsComponent4 component, String sourceTag, int position, int index) {
            // Redraws only when the component object, the sourceTag reference or the position
            // differs, which avoids reloading the image on a rebind of the same data. != compares
            // references, so an equal but distinct tag string still triggers a redraw.
            if (this.component != component || this.sourceTag != sourceTag || this.position != position) {

                imageView.setImageUrl(component.imageUrl, sourceTag, position);
                if (TextUtils.isEmpty(component.cornerTag)) {
                    imageView.setNeedTopRightIcon(false);
                } else {
                    String tag = component.cornerTag;
                    // The corner tag is cut to 4 characters. Tags of 3 or more characters use
                    // tagLeftMargin as the top margin and shorter ones use tagSpacing; for
                    // example, "ABCDEF" becomes "ABCD", length 4, so it gets tagLeftMargin.
                    if (component.cornerTag.length() > 4) {
                        tag = component.cornerTag.substring(0, 4);
                    }
                    int topMargin = tagSpacing;
                    if (tag.length() >= 3) {
                        topMargin = tagLeftMargin;
                    }

                    imageView.setNeedtopRightIcon(true, tag, itemPadding, topMargin);
                    imageView.mQBImageViewResourceManager.topRightIcon.setIconMargin(iconMargin);
                }

                // A title of 6 characters or fewer is shown whole; anything longer is cut to its
                // first 5 characters, so a 7-character title shows 5.
                if (component.title != null && component.title.length() > 6) {
                    titleView.setText(component.title.substring(0, 5));
                } else {
                    titleView.setText(component.title);
                }
                this.component = component;
                this.sourceTag = sourceTag;
                this.position = position;
                this.index = index;
            }
        }

        @Override
        public void onClick(View view) {
            if (component == null) {
                return;
            }

            // Opens the url with the card position, then logs "ADHF19_<position>_<index+1>"; for
            // example, position 3 and slot 0 give ADHF19_3_1.
            HomepageViewUtils.openUrl(component.url, position);
            HomepageViewUtils.reportStat(String.format("ADHF19_%d_%d", position, index + 1));
            HomepageViewUtils.notifyItemClick(position);

            // The report uses the card's feed data through owner, not the single component.
            FeedsReportManager.getInstance().reportClick(owner.feedData); // 统一二跳点击
        }

        @Override
        public void switchSkin() {
            // The cell applies its own skin only when skinConfig asks for it, but the image and
            // title are always forwarded the switch.
            if (skinConfig.useSkin) {
                skinConfig.switchSkin(this);
            }

            imageView.switchSkin();

            titleView.switchSkin();
        }
    }
}
