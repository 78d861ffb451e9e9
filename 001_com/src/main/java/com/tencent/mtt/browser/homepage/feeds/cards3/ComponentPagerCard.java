/*
 * Shows a UI32 feed card: a one-line title above a horizontally paged strip. Each page holds two
 * components side by side, each with a thumbnail, a title and an optional subtitle. bindData hands
 * the HomepageFeedsUI32 and its FeedsItemData to ComponentPagerAdapter, which caps the list at
 * nine components plus a trailing entry pointing at the card's own url. The adapter reuses a pool
 * of three row views by page position. A click on a slot opens that component's url and reports
 * stats through the shared feed item, and the card height is fixed.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent5;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI32;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.external.res.values.ids.DrawableIds;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabbedViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;
import java.util.List;

public class ComponentPagerCard extends FeedsItemBase {

    /**
     * Each item view pads an avatarSize thumbnail with cardPaddingTop and cardPaddingBottom.
     * pagerHeight is the sum of those three, so pages, rows and items share one height.
     */
    public final static int avatarSize = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.avatarSize);
    public final static int cardPaddingTop = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.itemPaddingTop);
    public final static int cardPaddingBottom = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.rowHeight);
    public final static int titleHeight = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.rowHeight);
    public final static int pagerHeight = cardPaddingTop + cardPaddingBottom + avatarSize;

    private HomepageFeedsUI32 feedData;
  
    private SimpleImageTextView titleView;
    private TabbedViewPager pager;
    private ComponentPagerAdapter pagerAdapter;

    /**
     * Image URI for the extra entry that is appended once there are more than nine components.
     */
    public static final String placeholderUri = "res:///" + DrawableIds.feedsMoreIcon;

    public ComponentPagerCard(Context context) {
        super(context, true, false);
        setPadding(0, HomeDimens.verticalPadding, 0, 0);
        
        titleView = new SimpleImageTextView(context);
        titleView.setTextColorNormalIds("theme_home_feeds_color_a3");
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.titleTextSize));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        tlp.rightMargin = HomeDimens.horizontalPadding;
        tlp.leftMargin = HomeDimens.horizontalPadding;
        addView(titleView, tlp);
                
        pager = new TabbedViewPager(context);
        pager.setPagerEnabled(true);
        // Tabs are switched off and given zero height, so the pager uses all of pagerHeight.
        pager.setTabHeight(0);
        pager.setTabEnabled(false);
        pagerAdapter = new ComponentPagerAdapter();
        pager.getViewPager().setAdapter(pagerAdapter);
        addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pagerHeight));
     }
        
    @Override
    public int getCardType() {
        return 32;
    }

    /**
     * Independent of data and width: two vertical paddings, the title row and the pager.
     */
    public static int getCardHeight(Context context, int viewWidth, Object itemData) {        
        return HomeDimens.verticalPadding * 2 + titleHeight + pagerHeight;
    }

    @Override
    public void onAction(int type) {
        // Actions off the main thread are dropped; type 1 recycles the images in the pooled rows.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        switch (type) {
        case 1: {
            pagerAdapter.recycleViews();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void bindData(Object data, boolean forceRefresh) {
        if (!(data instanceof FeedsItemData)) {
            return;
        }
        Object myData = ((FeedsItemData) data).getUiData();
        // Binding the same FeedsItemData object again is skipped, which keeps the current page
        // instead of jumping back to the first.
        if ((!(myData instanceof HomepageFeedsUI32)) || (this.itemData == data)) {
            return;
        }
                
        itemData = (FeedsItemData) data;
        feedData = (HomepageFeedsUI32) myData;
        titleView.setText(this.itemData.title);
        pagerAdapter.bindData(feedData, itemData);
        // A newly bound item always starts at the first page.
        pager.setCurrentPage(0);
    }

    @Override
    public void applyTheme(boolean isNightMode) {
    }

    @Override
    public void recycle() {
        // Stops image loading in the pooled rows; the rows stay in the pool for reuse.
        pagerAdapter.releaseViews();
    }
    
    private static class ComponentPagerAdapter extends QBPagerAdapter {
        /**
         * Three reusable rows, indexed by page position modulo 3, so pages 0 and 3 share one view.
         * An entry is created on its first use.
         */
        private ComponentRowView[] pageViews = new ComponentRowView[] {null, null, null};
        private List<HomepageFeedsComponent5> components;
        
        private HomepageFeedsUI32 feedData;
        private FeedsItemData feedItem;
        
        public ComponentPagerAdapter() {        
        }

        @Override
        public int getItemPosition(Object obj) {            
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page counts as
            // gone and is instantiated again with the new components.
            return -2;
        }

        @Override
        public int getCount() {
            if (components != null) {
                // Two components per page, rounded up: 10 components give 5 pages, and 9 give 5
                // with an empty right half on the last page.
                return (components.size() + 1) / 2;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions past the page count give null instead of a view.
            if (position >= getCount()) {
                return null;
            }
            // A pooled row may still be attached from an earlier position. It is rebound in place
            // and added to the container only if it has no parent, since destroyItem never removes
            // views.
            ComponentRowView rowView = pageViews[position % 3];
            if (rowView == null) {
                rowView = new ComponentRowView(container.getContext());
                pageViews[position % 3] = rowView;
            }
            HomepageFeedsComponent5 leftComponent = null, rightComponent = null;
            
            // Page p shows components 2p and 2p+1. For example, page 4 of a ten-entry list shows
            // indices 8 and 9, the last being the appended entry.
            int left = position * 2;
            
            if (left < components.size()) {
                leftComponent = components.get(left);
            }
            
            int right = left + 1;
            if (right < components.size()) {
                rightComponent = components.get(right);
            }
            // The feed item is passed down so each slot can load images and report clicks against
            // it.
            rowView.bindRow(leftComponent, rightComponent, feedItem);
            if (rowView.getParent() == null) {
                container.addView(rowView);
            }
            return rowView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
        }
        
        /**
         * Stores the new pair, rebuilds the component list, then notifies the pager so the pages
         * rebind.
         */
        public void bindData(HomepageFeedsUI32 data, FeedsItemData item) {
            // The same data and item objects mean nothing changed, so the pages are not refreshed.
            if (feedData == data && feedItem == item) {
                return;
            }
            
            feedItem = item;
            feedData = data;
            
            // Copied into a new list, so the trimming and the appended entry below never change
            // feedData.components.
            List<HomepageFeedsComponent5> full = new ArrayList<HomepageFeedsComponent5>();
            if (feedData.components != null) {
                full.addAll(feedData.components);
            }
            
            //add placeholder
            if (full != null && full.size() > 9) {
                // With more than nine components, the first nine are kept and an entry is appended
                // with the card's own url and title and placeholderUri as its image. That makes
                // ten entries in total, or five pages.
                full = full.subList(0, 9);
                HomepageFeedsComponent5 placeholder = new HomepageFeedsComponent5();
                placeholder.url = data.url;
                placeholder.title = data.title;
                placeholder.imageUrl = placeholderUri;
                full.add(placeholder);
            }
            components = full;
            notifyDataSetChanged();
        }

        /**
         * Frees the thumbnail images in every row created so far; releaseViews below only stops
         * loads in progress.
         */
        public void recycleViews() {
            for (int i = 0; i < 3; ++i) {
                ComponentRowView rowView = pageViews[i];
                if (rowView != null) {
                    rowView.recycle();
                }
            }
        }
        
        public void releaseViews() {
            for (int i = 0; i < 3; ++i) {
                ComponentRowView rowView = pageViews[i];
                if (rowView != null) {
                    rowView.stop();
                }
            }
        }
    }    

    /**
     * A horizontal row of two equal-weight item views, forming one page of the pager.
     */
    private static class ComponentRowView extends QBLinearLayout {
        private ComponentItemView leftItem = null;
        private ComponentItemView rightItem = null;

        public ComponentRowView(Context context) {
            super(context);
            setPadding(HomeDimens.horizontalPadding, 0, HomeDimens.horizontalPadding, 0);
            leftItem = new ComponentItemView(context);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, pagerHeight);
            lp1.weight = 1.0f;
            addView(leftItem, lp1);

            rightItem = new ComponentItemView(context);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, pagerHeight);
            lp2.weight = 1.0f;
            addView(rightItem, lp2);
        }

        public void recycle() {
            leftItem.recycle();
            rightItem.recycle();
        }

        public void bindRow(HomepageFeedsComponent5 leftComponent,
                HomepageFeedsComponent5 rightComponent, FeedsItemData feedItem) {
            leftItem.bindComponent(leftComponent, feedItem);
            // A missing right component hides its slot with INVISIBLE rather than GONE, so the
            // left item keeps half the width.
            if (rightComponent == null) {
                rightItem.setVisibility(View.INVISIBLE);
            } else {
                rightItem.setVisibility(View.VISIBLE);
                rightItem.bindComponent(rightComponent, feedItem);
            }
        }

        public void stop() {
            leftItem.stop();
            rightItem.stop();
        }
    }

    /**
     * One clickable component slot: a square avatarSize thumbnail, then a vertical text column
     * with weight 1 that takes the remaining width.
     */
    private static class ComponentItemView extends QBLinearLayout implements View.OnClickListener {
        
        private HomepageFeedsComponent5 component;
        private FeedsItemData feedItem;
        private FeedsImageView2 thumbnailView;
        private SimpleImageTextView titleView;
        private SimpleImageTextView subtitleView;

        public ComponentItemView(Context context) {
            super(context);
            
            setPadding(0, cardPaddingTop, 0, cardPaddingBottom);
            setGravity(Gravity.CENTER_VERTICAL);
            setOnClickListener(this);
            
            {
                thumbnailView = new FeedsImageView2(context);
                thumbnailView.setPressedMaskName("theme_home_feeds_image_pressed_mask");
                thumbnailView.setPressedMaskEnabled(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                lp.weight = 0;
                addView(thumbnailView, lp);
            }
            
            {
                QBLinearLayout textLayout = new QBLinearLayout(context);
                textLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.leftMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.smallMargin);
                addView(textLayout, lp);
                
                titleView = new SimpleImageTextView(context);
                titleView.setTextColorNormalIds("theme_home_feeds_color_a1");
                titleView.setTextSize(ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.itemTitleTextSize));
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                textLayout.addView(titleView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                
                subtitleView = new SimpleImageTextView(context);
                subtitleView.setTextColorNormalIds("theme_home_feeds_color_a4");
                subtitleView.setTextSize(ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.itemSubtitleTextSize));
                subtitleView.setSingleLine(true);
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.topMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.smallMargin);
                textLayout.addView(subtitleView, lp2);
            }
        }

        public void recycle() {
            thumbnailView.recycleImage();    
        }

        /**
         * A null component or item clears the image and texts and leaves the fields null, so
         * onClick then does nothing.
         */
        public void bindComponent(HomepageFeedsComponent5 component,
                FeedsItemData feedItem) {
            this.component = component;
            this.feedItem = feedItem;
            if (this.component == null || this.feedItem == null) {
                thumbnailView.loadImage(null, null, 0);
                titleView.setText("");
                subtitleView.setText("");
                return;
            }
            
            thumbnailView.loadImage(this.component.imageUrl, this.feedItem.itemId, this.feedItem.channelId);            
            titleView.setText(this.component.title);
            // Only the first description is shown; with none, the subtitle is GONE and the title
            // stands alone in the column.
            if (this.component.descriptions != null && this.component.descriptions.size() > 0) {
                subtitleView.setText(this.component.descriptions.get(0));
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        public void stop() {
            thumbnailView.stopLoading();
        }
        
        @Override
        public void onClick(View v) {
            // Slots that are unbound or were cleared ignore clicks.
            if (component == null || feedItem == null) {
                return;
            }
            
            // Opens the component's own url, then records the click against the parent feed item's
            // channel and report data, and finally logs a formatted per-channel stat.
            HomepageViewUtils.openUrl(component.url, feedItem.channelId);            
            HomepageViewUtils.statItemClick(feedItem.channelId);
            FeedsReportManager.getInstance().reportClick(feedItem);
                        
            HomepageViewUtils.statWithChannel("ADHF21_%d_2", feedItem.channelId);
    
        }
    }
}
