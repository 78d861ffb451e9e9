/*
 * Renders a HomepageFeedsUI2 item as a fixed-height row. The row has a weighted text column with a
 * title of up to two lines and a footer, placed beside a fixed-size picture, plus an optional
 * action bar bound through the inherited bindComponent. The layout is built once in the
 * constructor; bindData fills it and sets the title colour by read state. Because the row height
 * is a constant, measureHeight needs no text measurement. getImageUrls sizes the picture URL to
 * the same imageWidth by rowHeight box that the image view occupies.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI2;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsSingleComponentItem;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsActionBarView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

/**
 * 
 * 图文卡片
 * 对应协议的类型是 HomepageFeedsUI2
 *
 */
public class FeedsTextCard2 extends FeedsSingleComponentItem {
    /**
     * imageWidth and rowHeight together define the picture box, used both for layout and for the
     * requested image URL.
     */
    private static final int imageWidth = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.IMAGE_WIDTH);
    private static final int rowHeight = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.ROW_HEIGHT);
    private static final int textRightMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.textMargin);
    private static final int titleSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.TITLE_TEXT_SIZE);
    private static final int footerTopMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SMALL_MARGIN);

    private SimpleImageTextView titleView;
    private FeedsFooterView contentView;
    private FeedsImageView2 imageView;
    private HomepageFeedsUI2 feedData;
    private boolean expanded = false;

    public FeedsTextCard2(Context context) {
        super(context);

        QBLinearLayout containerView = new QBLinearLayout(context);
        // The row height is fixed at rowHeight regardless of title length, which is why
        // measureHeight can ignore the text.
        addView(containerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        QBLinearLayout textLayout = new QBLinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.rightMargin = textRightMargin;
        // Weight 1 with MATCH_PARENT lets the text column take whatever width the fixed-width
        // image leaves, minus textRightMargin.
        textLayoutParams.weight = 1.0f;
        containerView.addView(textLayout, textLayoutParams);

        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(titleSize);
        titleView.setTextColorKey("theme_home_feeds_color_a1");
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new FeedsFooterView(context, true);
        // The footer's height is taken from FeedsFooterView.getLeftMargin().
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        params1.topMargin = footerTopMargin;
        textLayout.addView(contentView, params1);

        imageView = new FeedsImageView2(context);
        containerView.addView(imageView, new LinearLayout.LayoutParams(imageWidth, rowHeight));
    }

    /**
     * The result is rowHeight plus vertical padding above and below, plus the action bar when
     * present. With rowHeight 200, verticalPadding 20, button size 60 and componentTopMargin 10
     * that is 240 + 70 = 310. Null context or data, zero width, or data of another type give 0.
     */
    public static int measureHeight(Context context, int parentWidth, Object feedsData) {
    	int height = 0;
        if (feedsData == null || context == null || parentWidth == 0) {
        	
        } else if (feedsData instanceof FeedsItemData) {
        	Object object = ((FeedsItemData) feedsData).getUiData();
            if (object instanceof HomepageFeedsUI2) {
            	HomepageFeedsUI2 data = (HomepageFeedsUI2) object;
            	height = rowHeight + 2 * HomeDimens.verticalPadding;

                if (FeedsActionBarView.isValid(data.actionInfo)) {
                	height += FeedsActionBarView.getButtonSize() + componentTopMargin;
                }
            }
        }
        return height;
    }

    public static ArrayList<String> getImageUrls(Object feedsData) {
    	if (feedsData instanceof FeedsItemData) {
    		Object object = ((FeedsItemData) feedsData).getUiData();
    		if (object instanceof HomepageFeedsUI2) {
    			HomepageFeedsUI2 data = (HomepageFeedsUI2) object;
    			// Overwrites imageUrl on the shared data with a URL sized to the image view's box,
    			// so a later bindData loads that URL.
    			data.imageUrl = HomepageViewUtils.buildImageUrl(data.imageUrl, imageWidth, rowHeight);
    			
    			ArrayList<String> imageUrls = new ArrayList<String>();
    			imageUrls.add(data.imageUrl);
    			return imageUrls;
    		}
    	}
    	return null;
    }
    
    @Override
    public void onEvent(int eventType) {
		// Only event 1 on the main thread is handled; it redraws the picture.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			switch (eventType) {
			case 1:
				imageView.refresh();
				break;
			}
		}
    }

    @Override
    public void bindData(Object data, boolean needReport) {
        if (data instanceof FeedsItemData) {
        	Object object = ((FeedsItemData) data).getUiData();
            if (object instanceof HomepageFeedsUI2) {
                this.itemData = (FeedsItemData) data;
                this.feedData = (HomepageFeedsUI2) object;
                bindComponent(feedData.actionInfo, itemData);
                
                // 加载图片
                imageView.load(feedData.imageUrl, itemData.statKey, itemData.reportType);
                // GIF items get attribute 18 on the image view after loading.
                if (feedData.isGif) {
                	imageView.setAttribute((byte) 18, null);
                }

                titleView.setText(itemData.title);
                // A valid footerInfo uses the full footer component. Otherwise the footer shows
                // only the footer text and the first tag, or null when the tag list is null or
                // empty.
                if (FeedsFooterView.isValid(feedData.footerInfo)) {
                	contentView.bindComponent(feedData.footerText, feedData.footerInfo, itemData.reportType);
                } else {
                	String tag = null;
                    if (feedData.tags != null && feedData.tags.size() > 0) {
                        tag = feedData.tags.get(0);
                    }
                	contentView.bindText(feedData.footerText, tag);
                }

                // Syncs the title colour with the read state. onNightModeChanged reads itemData
                // itself and does not use its argument.
                this.onNightModeChanged(itemData.isRead());
            }
        }
    }

    @Override
    public void onNightModeChanged(boolean isNight) {
        // expanded holds the last applied read flag, so the color key is only reset on a change. It
        // starts false, which matches a1 set in the constructor.
        boolean isRead = itemData != null && itemData.isRead();
        if (expanded != isRead) {
        	expanded = isRead;
        	titleView.setTextColorKey(isRead ? "theme_home_feeds_color_a2" : "theme_home_feeds_color_a1");
        }
    }

    @Override
    public void onRecycle() {
        // Only the picture is released. expanded keeps its value, so the next bind recolours the
        // title only if the new item's read state differs.
        imageView.release();
    }

    @Override
    public int getViewType() {
        // View type 2 matches the HomepageFeedsUI2 data this card binds.
        return 2;
    }
}
