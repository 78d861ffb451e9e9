/*
 * Renders a feed item whose UI data is HomepageFeedsUI18. It shows a title of up to three lines
 * above a screen-width picture, followed by the inherited news, text and sub-info components. The
 * static measureHeight and getImageUrls work on raw item data before any view exists. Both use
 * getImageHeight, so the measured height, the requested image size and the bound view height
 * agree. initViews builds the two views with ids 1 and 2, bindData fills them and sizes the
 * picture, and onClick uses those ids to tell a picture tap from a title tap.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI18;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsMultiComponentItem;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsNewsItemView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.SharedSubInfoView;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

/**
 * 
 * 大图卡片
 * 对应协议的类型是 HomepageFeedsUI18
 *
 */
public class FeedsImageCard extends FeedsMultiComponentItem implements View.OnClickListener {
    private static final int marginTop = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.MARGIN_TOP);
    private static final int screenWidth = HomepageViewUtils.getScreenWidth();
    /**
     * The default picture height keeps a 336:188 aspect over the screen width. With integer
     * division a 1080-pixel screen gives 1080 * 188 / 336 = 604.
     */
    private static final int imageHeight = (screenWidth * 188) / 336;
    private static final int titleSize = ResourceUtils.getTextDimension(FeedsResIds.FeedsDimenIds.TITLE_SIZE);
    private static final int lineSpacing = ResourceUtils.getTextDimension(FeedsResIds.FeedsDimenIds.LINE_SPACING);

    private SimpleImageTextView titleView;
    private FeedsImageView2 imageView;
    private HomepageFeedsUI18 feedData;

    public FeedsImageCard(Context context) {
        super(context);
    }

    /**
     * Returns 0 unless the context, a non-zero width and FeedsItemData carrying HomepageFeedsUI18
     * are all given. It also returns 0 when the padding leaves a negative text width.
     */
    public static int measureHeight(Context context, int parentWidth, Object feedsData) {
    	int height = 0;
        if (feedsData != null && context != null && parentWidth != 0 && feedsData instanceof FeedsItemData) {
        	Object object = ((FeedsItemData) feedsData).getUiData();
            if (object instanceof HomepageFeedsUI18) {
            	// The title is padded by horizontalPadding on both sides in initViews, so its text
            	// is measured against the reduced width. The picture height is scaled to the
            	// screen width instead.
            	parentWidth -= 2 * HomeDimens.horizontalPadding;
            	if (parentWidth >= 0) {
            		HomepageFeedsUI18 data = (HomepageFeedsUI18) object;

	            	int imageHeight = getImageHeight(data);
	            	// Three lines and lineSpacing match the title view's setMaxLines and
	            	// setLineSpacing, which keeps the estimate in step with what is drawn.
	            	int titleHeight = HomepageViewUtils.measureTextHeight(context, titleSize, parentWidth, lineSpacing, 3, ((FeedsItemData) feedsData).title);

	            	height = marginTop + imageHeight + titleHeight;
	            	int componentsHeight = 0;
	                // The text component adds height only when it is valid; otherwise 0 is passed
	                // on.
	                if (FeedsTextView2.isValid(data.textInfo)) {
	                	componentsHeight = FeedsTextView2.measureHeight(context, parentWidth, data.textInfo);
	                }

	                // The inherited computeHeight combines the base height with the text component
	                // height, using the news and sub-info presence flags.
	                height = computeHeight(FeedsNewsItemView.isValid(data.newsInfo), height, componentsHeight, SharedSubInfoView.hasSubInfo(data.subInfo));
            	}
            }
        }
        return height;
    }
    
    /**
     * Scales the server-given size to the screen width; for example, 800x400 on a 1080 screen
     * gives 1080 * 400 / 800 = 540. Both dimensions must be positive, which also keeps the
     * division away from zero. Null data or missing sizes fall back to the 336:188 default.
     */
    private static int getImageHeight(HomepageFeedsUI18 data) {
    	int resultHeight = imageHeight;
		if (data != null && data.imageHeight > 0 && data.imageWidth > 0) {
			resultHeight = (screenWidth * data.imageHeight) / data.imageWidth;
		}

		return resultHeight;
    }
    
    public static ArrayList<String> getImageUrls(Object feedsData) {
    	if (feedsData instanceof FeedsItemData) {
    		Object object = ((FeedsItemData) feedsData).getUiData();
    		if (object instanceof HomepageFeedsUI18) {
    			HomepageFeedsUI18 data = (HomepageFeedsUI18) object;
    			int parameterHeight = getImageHeight(data);
    			// Overwrites imageUrl on the shared data object with a URL sized to the displayed
    			// picture, so a later bindData on the same data loads this sized URL.
    			data.imageUrl = HomepageViewUtils.buildImageUrl(data.imageUrl, screenWidth, parameterHeight);

    			ArrayList<String> imageUrls = new ArrayList<String>();
    			imageUrls.add(data.imageUrl);
    			return imageUrls;
    		}
    	}
    	// Null means the data is not of this card's type.
    	return null;
    }
    
    @Override
    public void onEvent(int eventType) {
		super.onEvent(eventType);

		// The image refresh touches views, so the event is acted on only on the main thread. Calls
		// from other threads get only the superclass handling.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			switch (eventType) {
			case 1:
				imageView.refresh();
				break;
			default:
				break;
			}
		}
    }
    
    @Override
    protected void initViews(Context context) {
        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(titleSize);
        titleView.setTextColorKeys("theme_home_feeds_color_a1", "theme_home_feeds_color_a1");
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLineSpacing(lineSpacing, 1.0f);
        titleView.setOnClickListener(this);
        // The ids 2 (title) and 1 (picture) are the values onClick switches on.
        titleView.setId(2);
        titleView.setPadding(HomeDimens.horizontalPadding, 0, HomeDimens.horizontalPadding, 0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, params1);

        imageView = new FeedsImageView2(context);
        imageView.setMaskColor("theme_home_feeds_image_pressed_mask");
        imageView.setOnClickListener(this);
        imageView.setFocusable(true);
        imageView.setId(1);
        // WRAP_CONTENT is replaced by getImageHeight in bindData. The topMargin is the marginTop
        // that measureHeight counts.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = marginTop;
        addView(imageView, params2);
    }

    @Override
    public void bindData(Object data, boolean needReport) {
        // Data of any other type is ignored, and the previous binding stays in place.
        if (data instanceof FeedsItemData) {
        	Object object = ((FeedsItemData) data).getUiData();
            if (object instanceof HomepageFeedsUI18) {
                this.itemData = (FeedsItemData) data;
                this.feedData = (HomepageFeedsUI18) object;
                imageView.load(feedData.imageUrl, itemData.statKey, itemData.reportType);
                // Setting the height on the existing layout params keeps the view in step with
                // measureHeight for this item.
                imageView.getLayoutParams().height = getImageHeight(this.feedData);
                
                titleView.setText(itemData.title);
                bindFirstComponent(feedData.newsInfo, itemData);
                bindSecondComponent(feedData.textInfo, itemData);
                bindThirdComponent(feedData.subInfo, itemData);

                // needReport lets the caller decide whether this bind is recorded as an exposure
                // statistic.
                if (needReport) {
                	HomepageViewUtils.reportStat("ADHF14_%d_5", itemData.reportType);
                }
            }
        }
    }

    @Override
    public void onNightModeChanged(boolean isNight) {
        
    }

    @Override
    public void onRecycle() {
        // Releases the loaded picture and resets the image view's state, so a reused card starts
        // from a fresh state.
        imageView.release();
        imageView.resetState();
    }

    @Override
    public void onAttach() {
        
    }

    @Override
    public int getViewType() {
        return 18;
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first successful bindData do nothing.
        if (itemData != null && feedData != null) {
            switch (v.getId()) {
            case 1:
                // 判断nativeUrl是否为空
                if (!TextUtils.isEmpty(feedData.nativeUrl)) {
                	// 如果没有执行动画，则直接执行
                    if (!imageView.isAnimating()) {
                    	imageView.playAnimation(feedData.nativeUrl);
                	}
                	// loadOrSaveImage runs whenever nativeUrl is set, whether or not an animation
                	// was already running.
                	imageView.loadOrSaveImage();
                }
                
                HomepageViewUtils.reportStat("ADHF11_%d_5", itemData.reportType);
                StatManager.getInstance().addUserAction("BMSY16");
                break;
            case 2:
                HomepageViewUtils.openUrl(itemData.url, itemData.reportType);
                HomepageViewUtils.reportStat("ADHF11_%d_6", itemData.reportType);
                break;
            }
            // Reached for both ids and for any other id, so each click on a bound card is
            // reported.
            HomepageViewUtils.reportClick(itemData.reportType);
            FeedsReportManager.getInstance().reportClick(itemData);
        }
    }
}
