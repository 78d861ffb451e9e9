/*
 * Renders a one-row feed card of type 30. A text view with a leading bugle icon fills the free
 * width, and a fixed-width arrow icon follows it. bindData pulls a HomepageFeedsUI30 out of a
 * FeedsItemData and shows its title. onCardClick later uses that same bound pair to open the item
 * URL, record stats and report the click, then tells the enclosing FeedsContentView. Height is a
 * fixed dimension whatever the data, so the list can size the card before binding.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI30;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsContentView;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class BugleCard extends FeedsItemBase {
	
    /**
     * Returned by getCardHeight for every item; that method never reads its data argument.
     */
    private static final int cardHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.bugleCardHeight);

    /*
     * text height
     */
    private static final int textHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.bugleTextHeight);
    
   /*
    * arrow width
    */
    private static final int arrowWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.rowHeight);
    
    /*
     * bugle text size
     */
    private static final int bugleTextSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.titleTextSize);
	
    /* 
     * bugle right margin
     */
    private static final int bugleRightMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.smallMargin);
    	
    /**
     * bind data
     */
    HomepageFeedsUI30 uiData;
    
	/**
	 * title 控件
	 */
    SimpleImageTextView bugleText;
			    
    /**
     * arrow icon
     */
    SimpleImageTextView arrowView;
    
    public BugleCard(Context context) {
		super(context, false);
		
	    bugleText = new SimpleImageTextView(context);
	    bugleText.setTextSize(bugleTextSize);
	    bugleText.setImageEnabled(true);
	    bugleText.setTextColorNormalIds("theme_home_feeds_color_a1");
	    bugleText.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	    // Width WRAP_CONTENT with weight 1 lets the text take whatever width the arrow's fixed
	    // arrowWidth leaves.
	    LinearLayout.LayoutParams bll = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			textHeight, 1.0f);
	    bll.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
	    bugleText.setLayoutParams(bll);
	    bugleText.setImageNormalIds("home_feeds_item_bugle");
	    // The right margin on the image leaves a gap of bugleRightMargin between the bugle icon
	    // and the text.
	    bugleText.setImageMargins(0, 0, bugleRightMargin, 0);
	    addView(bugleText);
	    
		// arrow icon
	    arrowView = new SimpleImageTextView(context);
	    arrowView.setImageEnabled(true);
	    arrowView.setImageNormalIds("theme_item_arrow_normal");
	    arrowView.setImageGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowWidth, textHeight);
		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		arrowView.setLayoutParams(lp);
	    addView(arrowView);
	}

	@Override
	public int getCardType() {
		return 30;
	}

	@Override
	public void onAction(int type) {
	}

	@Override
	public void bindData(Object data, boolean forceRefresh) {
        // Anything other than a FeedsItemData, including null, leaves the card as it was.
        if (!(data instanceof FeedsItemData)) {
            return;
        }
        Object object = ((FeedsItemData) data).getUiData();
        
        // Both fields are set together, so onCardClick sees either the previous pair or this one;
        // other ui data types leave the old binding in place.
        if (object instanceof HomepageFeedsUI30) {
        	itemData = (FeedsItemData) data;
        	uiData = (HomepageFeedsUI30) object;           
        	// The title is passed through HomepageViewUtils.truncateText with a limit of 12 before
        	// it is shown.
        	bugleText.setText(HomepageViewUtils.truncateText(uiData.title, 12));
            return;
        }		
	}

	@Override
	public void applyTheme(boolean isNightMode) {
	}

	@Override
	public void recycle() {
	}

	/**
	 * 获取卡片高度
	 *
	 * @param context
	 * @param viewWidth
	 * @param itemData
	 * @return 卡片高度
	 */
	public static int getCardHeight(Context context, int viewWidth, Object itemData) {
		return cardHeight;
	}

	@Override
	public void onCardClick() {
	    // A click before any successful bindData does nothing, since both fields start out null.
	    if (this.itemData == null || this.uiData == null) {
            return;
        }
	    
		HomepageViewUtils.openUrl(uiData.url, itemData.channelId);
		HomepageViewUtils.statItemClick(itemData.channelId);
		FeedsReportManager.getInstance().reportClick(itemData);
		
		// When the card is not inside a FeedsContentView the lookup gives null; the URL has
		// already been opened and reported, and only the parent callback is skipped.
		FeedsContentView parentView = HomepageViewUtils.findContentView(this);
		if (parentView != null) {
			parentView.onItemClick(itemData);
		}		
	}
}
