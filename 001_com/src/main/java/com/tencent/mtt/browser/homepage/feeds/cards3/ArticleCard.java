/*
 * Builds a feed card for HomepageFeedsUI14 data: a weighted text column beside a fixed-size image.
 * The column stacks a one-line title, up to two one-line text lines and a FeedsFooterView row, and
 * bindData shows only as many of these as the data's lines list fills. getItemHeight and
 * getImageUrls are static helpers that work from the data alone. getImageUrls rewrites the data's
 * image URL to a resized one, which bindData then loads if getImageUrls ran first. The selected
 * flag is cached so that the title colour changes only when the selection state flips.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI14;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class ArticleCard extends FeedsItemBase
{
	/**
	 * Width of the image, used for its layout params and for the resize request in getImageUrls.
	 */
	private static final int columnWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.article_image_width);
	/**
	 * Height shared by the text column and the image, so both sides line up and getItemHeight can
	 * return a fixed value.
	 */
	private static final int cardHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.article_image_height);

	private HomepageFeedsUI14 uiData;
	private SimpleImageTextView titleView, summaryView, subtitleView;
	private FeedsFooterView thumbnailRow;
	private FeedsImageView2 footerView;
	/**
	 * Starts as false to match the a1 colour the title gets in the constructor.
	 */
	private boolean selected = false;

	public ArticleCard(Context context)
	{
		super(context, false);

		QBLinearLayout columnView = new QBLinearLayout(context);
		columnView.setOrientation(LinearLayout.VERTICAL);
		columnView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams columnViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight);
		// Weight 1 lets the column take whatever width the fixed-width image leaves.
		columnViewParams.weight = 1;
		columnViewParams.rightMargin = itemPaddingV;
		addView(columnView, columnViewParams);

		this.titleView = new SimpleImageTextView(context);
		this.titleView.setTextSizePx(itemSpacing);
		this.titleView.setTextColorName("theme_home_feeds_color_a1");
		// Each text line is limited to one line ending in an ellipsis, which keeps the stacked
		// views within cardHeight.
		this.titleView.setMaxLines(1);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		columnView.addView(this.titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		this.summaryView = new SimpleImageTextView(context);
		this.summaryView.setTextSizePx(ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.article_line_text_size));
		this.summaryView.setTextColorName("theme_home_feeds_color_a2");
		this.summaryView.setMaxLines(1);
		this.summaryView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams summaryViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        summaryViewParams.topMargin = itemPaddingV;
		columnView.addView(this.summaryView, summaryViewParams);

		this.subtitleView = new SimpleImageTextView(context);
		this.subtitleView.setTextSizePx(ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.article_line_text_size));
		this.subtitleView.setTextColorName("theme_home_feeds_color_a2");
		this.subtitleView.setMaxLines(1);
        this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams subtitleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleViewParams.topMargin = itemPaddingV;
		columnView.addView(this.subtitleView, subtitleViewParams);

		this.thumbnailRow = new FeedsFooterView(context);
		// This row's height comes from FeedsFooterView.getLeftMargin as it stands.
		LinearLayout.LayoutParams thumbnailRowparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
		thumbnailRowparams.topMargin = itemPaddingV;
		columnView.addView(this.thumbnailRow, thumbnailRowparams);

		this.footerView = new FeedsImageView2(context);
		addView(this.footerView, new LinearLayout.LayoutParams(columnWidth, cardHeight));
	}

	public static int getItemHeight(Context context, int width, Object data)
	{
		// The height ignores width and data: the fixed card height plus vertical padding above and
		// below.
		return cardHeight + (HomeDimens.paddingV * 2);
	}

	public static ArrayList<String> getImageUrls(Object data)
	{
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI14) {
				HomepageFeedsUI14 ui = (HomepageFeedsUI14) uiObj;
				// Overwrites the data's URL in place, so bindData, which reads uiData.imageUrl,
				// loads the resized version when this ran first.
				ui.imageUrl = HomepageViewUtils.getResizedImageUrl(ui.imageUrl, columnWidth, cardHeight);
				ArrayList<String> images = new ArrayList<String>();
				images.add(ui.imageUrl);
				return images;
			}
		}

		// Data of any other type gives no images.
		return null;
	}

	@Override
	public void handleAction(int action)
	{
		// Actions are handled only on the main thread; calls from other threads are dropped.
		// Action 1 reloads the image, and 0 or any other value does nothing.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			switch (action) {
				case 1:
					this.footerView.reloadImage();
					break;
				case 0:
					break;
			}
		}
	}

	@Override
    public int getCardType()
    {
        return 14;
    }

	@Override
	public void bindData(Object data, boolean reportExposure)
	{
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI14) {
				// Only a FeedsItemData that wraps HomepageFeedsUI14 is bound; anything else leaves
				// the previous content in place.
				this.itemData = ((FeedsItemData) data);
                this.uiData = ((HomepageFeedsUI14) uiObj);

				// The image starts loading before the text is set, keyed by the item id and
				// channel id.
				this.footerView.loadImage(this.uiData.imageUrl, this.itemData.itemId, this.itemData.channelId);

                // The title comes from the item data, not the UI data.
                this.titleView.setText(this.itemData.title);

                int count = this.uiData.lines != null ? this.uiData.lines.size() : 0;
				// Hidden views are still given empty text, which replaces whatever an earlier item
				// set.
				this.summaryView.setText(count > 0 ? this.uiData.lines.get(0) : "");
                this.summaryView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

                this.subtitleView.setText(count > 1 ? this.uiData.lines.get(1) : "");
                this.subtitleView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

                this.thumbnailRow.setContent(count > 2 ? this.uiData.footerData : null, count > 2 ? this.uiData.lines.get(2) : "");
                this.thumbnailRow.setVisibility(count > 2 ? View.VISIBLE : View.GONE);

				// Reapplies this item's own selection state, because a reused card may still hold
				// another item's state.
				updateSelected(this.itemData.isSelected());
            }
		}
	}

	@Override
	public void recycle()
	{
		// Releases only the image; the text views keep their content until the next bind.
		this.footerView.recycleImage();
	}

    @Override
    public void updateSelected(boolean isSelected)
    {
        // Returns early when the state is unchanged, so repeated calls do not reset the colour. A
        // selected title uses colour a2, the same colour as the summary and subtitle.
        if (this.selected != isSelected) {
            this.selected = isSelected;

            this.titleView.setTextColorName(this.selected ? "theme_home_feeds_color_a2" : "theme_home_feeds_color_a1");
        }
    }
}
