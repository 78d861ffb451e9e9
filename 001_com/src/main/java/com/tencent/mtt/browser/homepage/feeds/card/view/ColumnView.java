/*
 * Shows one life-detail item as a clickable image three quarters as tall as its given width.
 * setData keeps the detail and item, then loads the detail's imageUrl keyed by the item's id and
 * channel, or recycles the image for a null detail. refreshImage and releaseImage pass straight to
 * the image view.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsLifeDetailData;

/**
 * One column of a two-column card: an image of 3:4 height to width above its space.
 */
public class ColumnView extends LinearLayout implements View.OnClickListener {
	private final FeedsImageView2 imageView;
	private HomepageFeedsLifeDetailData detail = null;
	private FeedsItemData itemData = null;

	public ColumnView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		imageView = new FeedsImageView2(context);
		imageView.setPressMaskEnabled(true);
		// Height 0 with weight 1 lets the image take the whole height that onMeasure fixes.
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setOnClickListener(this);
	}

	/** The column is as tall as its image: 3:4 of the width it is given. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getColumnHeight(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY));
	}

	public static int getImageHeight(int columnWidth) {
		// Integer arithmetic truncates: a width of 401 gives 401*3/4 = 1203/4 = 300.
		return columnWidth * 3 / 4;
	}

	public static int getColumnHeight(int columnWidth) {
		return getImageHeight(columnWidth);
	}

	/**
	 * Null detail clears the column.
	 */
	public void setData(HomepageFeedsLifeDetailData detail, FeedsItemData itemData) {
		this.detail = detail;
		this.itemData = itemData;
		if (detail == null)
			imageView.recycle();
		else
			imageView.loadImage(detail.imageUrl, itemData == null ? null : itemData.itemId, itemData == null ? 0 : itemData.channelId);
	}

	public void refreshImage() {
		imageView.refresh();
	}

	public void releaseImage() {
		imageView.releaseImage();
	}

	@Override
	public void onClick(View v) {
		// Only itemData matters here, so a column cleared by a null detail still opens a set
		// item's url.
		if (itemData != null)
			com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils.openUrl(itemData.url, itemData.channelId);
	}
}
