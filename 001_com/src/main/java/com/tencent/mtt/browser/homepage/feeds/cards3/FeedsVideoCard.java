/*
 * Renders a HomepageFeedsUI19 video item as a title of up to three lines above a screen-width
 * frame of fixed 336:188 height, followed by the inherited news, text and sub-info components. The
 * frame holds a poster image view, with a content view from HomeExposureManager on top of it. The
 * card is also an ExposureListener: the manager drives it through onAction, setContentView and
 * clearContent, and reads its title, URL, id and live flag. The card asks the manager to
 * deactivate it on event 4 or when it leaves the window. A poster tap starts playback only while
 * this card is the manager's current one.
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
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI19;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsMultiComponentItem;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsNewsItemView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.SharedSubInfoView;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.ExposureListener;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomeExposureManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

/**
 * 
 * 视频卡片
 * 视频卡片点击后，在原位置播放
 * 对应协议的类型是 HomepageFeedsUI19
 *
 */
public class FeedsVideoCard extends FeedsMultiComponentItem implements View.OnClickListener, ExposureListener {
    private static final int marginTop = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.MARGIN_TOP);
    private static final int screenWidth = HomepageViewUtils.getScreenWidth();
    /**
     * Fixed frame height at 336:188 over the screen width; a 1080-pixel screen gives 604 after
     * integer division. The item's own image size is never used here.
     */
    private static final int imageHeight = (screenWidth * 188) / 336;
    private static final int titleSize = ResourceUtils.getTextDimension(FeedsResIds.FeedsDimenIds.TITLE_SIZE);
    private static final int lineSpacing = ResourceUtils.getTextDimension(FeedsResIds.FeedsDimenIds.LINE_SPACING);

    private SimpleImageTextView titleView;
    private QBFrameLayout container;
    private FeedsImageView2 imageView;
    private View contentView;
    private HomepageFeedsUI19 feedData;

    public FeedsVideoCard(Context context) {
        super(context);
    }

    public static int measureHeight(Context context, int parentWidth, Object feedsData) {
    	int height = 0;
        // Returns 0 for a null context or data, a zero width, data that is not FeedsItemData, or a
        // width that goes negative after padding.
        if (feedsData != null && context != null && parentWidth != 0 && feedsData instanceof FeedsItemData) {
        	parentWidth -= 2 * HomeDimens.horizontalPadding;
        	if (parentWidth >= 0) {
	        	// The title is measured for any FeedsItemData, even when its UI data is not
	        	// HomepageFeedsUI19. Components are added only for that type.
	        	int titleHeight = HomepageViewUtils.measureTextHeight(context, titleSize, parentWidth, lineSpacing, 3, ((FeedsItemData) feedsData).title);
	        	
	        	height = imageHeight + marginTop + titleHeight;

	        	Object object = ((FeedsItemData) feedsData).getUiData();
	            if (object instanceof HomepageFeedsUI19) {
	            	HomepageFeedsUI19 data = (HomepageFeedsUI19) object;
	            	int componentsHeight = 0;
	                if (FeedsTextView2.isValid(data.textInfo)) {
	                    componentsHeight = FeedsTextView2.measureHeight(context, parentWidth, data.textInfo);
	                }
	                
	                // Passes the base height, the text component height (0 when invalid) and the
	                // news and sub-info flags to the inherited computeHeight.
	                height = computeHeight(FeedsNewsItemView.isValid(data.newsInfo), height, componentsHeight, SharedSubInfoView.hasSubInfo(data.subInfo));
	            }
        	}
        }
        return height;
    }
    
    public static ArrayList<String> getImageUrls(Object feedsData) {
    	if (feedsData instanceof FeedsItemData) {
    		Object object = ((FeedsItemData) feedsData).getUiData();
    		if (object instanceof HomepageFeedsUI19) {
    			HomepageFeedsUI19 data = (HomepageFeedsUI19) object;
    			// Overwrites imageUrl on the shared data with a URL sized to the frame, so the
    			// poster load in onAction uses that URL.
    			data.imageUrl = HomepageViewUtils.buildImageUrl(data.imageUrl, screenWidth, imageHeight);
    			
    			ArrayList<String> imageUrls = new ArrayList<String>();
    			imageUrls.add(data.imageUrl);
    			return imageUrls;
    		}
    	}
    	return null;
    }
    
    @Override
    public void clearContent() {
        if (null != contentView) {
            container.removeView(contentView);
        }
    }

    @Override
    public void onAction(byte action) {
        // The state and attribute numbers are passed to the image view unchanged.
        switch (action) {
        case 1:
            // Case 1 needs bound data: it reloads the poster, sets state 2 and hands videoInfo as
            // attribute 17. bindData sets itemData together with feedData, so itemData is non-null
            // here too.
            if (null != feedData) {
                imageView.load(feedData.imageUrl, itemData.statKey, itemData.reportType);
                imageView.setState((byte) 2);
                imageView.setAttribute((byte) 17, feedData.videoInfo);
            }
            break;
        case 2:
            imageView.setState((byte) 1);
            imageView.setAttribute((byte) 16, null);
            break;
        case 3:
            // Cases 3 and 4 clear the picture by loading a null URL; case 4 also sets state 4.
            imageView.load(null, null, 0);
            break;
        case 4:
            imageView.load(null, null, 0);
            imageView.setState((byte) 4);
            break;
        }
    }
    
    @Override
    public void onEvent(int eventType) {
		super.onEvent(eventType);

		if (Looper.myLooper() == Looper.getMainLooper()) {
			switch (eventType) {
			case 1:
				imageView.refresh();
				break;
			// Event 4 ends the card's active state in the exposure manager, the same step taken on
			// detach from the window.
			case 4:
				if (HomeExposureManager.getInstance().isActive(this)) {
					HomeExposureManager.getInstance().deactivate(this);
				}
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
        titleView.setId(2);
        titleView.setOnClickListener(this);
        titleView.setPadding(HomeDimens.horizontalPadding, 0, HomeDimens.horizontalPadding, 0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, params1);

        container = new QBFrameLayout(context);
        // Both the frame and the poster use the fixed screenWidth by imageHeight size that
        // measureHeight counts, so the layout never depends on the loaded picture.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth, imageHeight);
        params2.topMargin = marginTop;
        addView(container, params2);

        imageView = new FeedsImageView2(context);
        imageView.setMaskColor("theme_home_feeds_image_pressed_mask");
        imageView.setOnClickListener(this);
        imageView.setId(1);
        imageView.setFocusable(true);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(screenWidth, imageHeight);
        container.addView(imageView, params3);
    }

    @Override
    public void setContentView(View view) {
        if (null != view) {
            // An Android view can have only one parent, so the incoming view is detached from its
            // old parent before it is added.
            HomepageViewUtils.removeFromParent(view);

            // The old content is detached only when it differs. If it is the same view, the step
            // above already removed it, and it is re-added below.
            if (this.contentView != view) {
                HomepageViewUtils.removeFromParent(this.contentView);
            }
            contentView = view;
            // Added after the poster, so the frame draws it above the poster at the same size.
            container.addView(contentView, screenWidth, imageHeight);
        }
    }

    @Override
    public void bindData(Object data, boolean needReport) {
        if (data instanceof FeedsItemData) {
        	Object object = ((FeedsItemData) data).getUiData();
            if (object instanceof HomepageFeedsUI19) {
                this.itemData = (FeedsItemData) data;
                this.feedData = (HomepageFeedsUI19) object;
                // The manager supplies the content view for this item and is given this card as
                // the listener.
                setContentView(HomeExposureManager.getInstance().getContentView(itemData, this));
                titleView.setText(itemData.title);
                bindFirstComponent(feedData.newsInfo, itemData);
                bindSecondComponent(feedData.textInfo, itemData);
                bindThirdComponent(feedData.subInfo, itemData);

                if (needReport) {
                	HomepageViewUtils.reportStat("ADHF14_%d_4", itemData.reportType);
                }
            }
        }
    }

    @Override
    public void onNightModeChanged(boolean isNight) {
        
    }

    @Override
    public void onRecycle() {
        imageView.release();
    }

    @Override
    public void onAttach() {
        
    }

    @Override
    public int getViewType() {
        return 19;
    }

	@Override
	public String getTitle() {
		// The title comes from the UI data, while getUrl reads the item; both return null before
		// bindData.
		return feedData != null ? feedData.title : null;
	}
	
	@Override
	public String getUrl() {
		return itemData != null ? itemData.url : null;
	}
	
	@Override
	public boolean isLive() {
		return feedData != null && feedData.isLive;
	}

	@Override
	public String getItemId() {
		// The item title serves as the id, and an empty string is returned before binding.
		return itemData != null ? itemData.title : "";
	}

	@Override
	public FeedsItemData getItemData() {
		return itemData;
	}
	
    @Override
    public void onClick(View v) {
        if (itemData != null && feedData != null) {
            switch (v.getId()) {
            case 1:
                // Playback starts only when the manager's current card is this one. The statistics
                // below are recorded either way.
                if (HomeExposureManager.getInstance().isCurrent(this)) {
                	HomeExposureManager.getInstance().startPlay();
                }
                
                HomepageViewUtils.reportStat("ADHF11_%d_4", itemData.reportType);
                StatManager.getInstance().addUserAction("BMSY17");
                break;
            case 2:
                HomepageViewUtils.openUrl(itemData.url, itemData.reportType);
                HomepageViewUtils.reportStat("ADHF11_%d_6", itemData.reportType);
                break;
            }
            // Reached for both ids, so each click on a bound card is reported; clicks before
            // bindData do nothing.
            HomepageViewUtils.reportClick(itemData.reportType);
            FeedsReportManager.getInstance().reportClick(itemData);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Leaving the window ends the card's active state in the exposure manager, as event 4
        // does, before the superclass handling runs.
        if (HomeExposureManager.getInstance().isActive(this)) {
            HomeExposureManager.getInstance().deactivate(this);
        }

        super.onDetachedFromWindow();
    }
}
