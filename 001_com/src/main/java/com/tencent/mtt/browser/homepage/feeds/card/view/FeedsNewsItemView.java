/*
 * Lays out one news row: a round image at the left, a shortened title to its right and, created
 * only when first needed, a source text after the title and a label image at the right edge. bind
 * fills these from a component, skips the work when the same component object comes again, and
 * clears them for null. Only the source text acts on clicks: it opens the source URL, reports a
 * stat and notifies the click for the bound position. activate, recycle and release pass on to the
 * image views.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent1;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsNewsItemView extends QBRelativeLayout implements OnClickListener {
	
	/**
	 * Width and height come from the same dimension, so the image is square.
	 */
	public static final int imageWidth = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.IMAGE_SIZE);
	public static final int imageHeight = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.IMAGE_SIZE);
	public static final int gap = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.SMALL_MARGIN);
	public static final int tagWidth = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.LABEL_WIDTH);
	public static final int tagHeight = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.ICON_SIZE);

	/**
	 * Equal to imageHeight and exposed through getDefaultImageHeight.
	 */
	public static final int defaultImageHeight = imageHeight;

	public static final int textSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.TEXT_SIZE);

	private FeedsImageView2 imageView;
	private SimpleImageTextView titleView;
	private FeedsImageView2 labelView;
	private HomepageFeedsComponent1 component;
	private SimpleImageTextView sourceView;
	
	/**
	 * The last position given to bind; onClick uses it for the URL, the stat and the click notice.
	 */
	private int position;
	
	public FeedsNewsItemView(Context context) {
		super(context);
		
		setGravity(Gravity.CENTER_VERTICAL);
		
		this.imageView = new FeedsImageView2(context, true);
		this.imageView.setFadeEnabled(false);
		// A radius of half the width on a square image rounds it into a circle.
		this.imageView.setCornerRadius((float) (imageWidth / 2));
		this.imageView.setOnClickListener(this);
		// The title is placed relative to id 1, the source relative to id 2, and onClick acts only
		// on id 3, so these ids must keep in step.
		this.imageView.setId(1);
		this.imageView.setPressedMaskColorName("theme_home_feeds_image_pressed_mask");
        this.imageView.setCornerType((byte) 4);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		params.rightMargin = gap;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(this.imageView, params);
		
		this.titleView = new SimpleImageTextView(context);
		this.titleView.setTextSize(textSize);
		this.titleView.setTextColorName("theme_home_feeds_color_a3");
		this.titleView.setOnClickListener(this);
		this.titleView.setId(2);
		this.titleView.setTextGravity(Gravity.CENTER_VERTICAL);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.rightMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SMALL_MARGIN);
		// Places the title to the right of the image, which has id 1.
		params.addRule(RelativeLayout.RIGHT_OF, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(this.titleView, params);
		
	}
	
	
	
	public static int getDefaultImageHeight() {
		return defaultImageHeight;
	}
	
	/**
	 * Creates the source view on the first non-empty source; an empty source hides an existing
	 * view but never removes it.
	 */
	private void updateSource(String source) {
		if (TextUtils.isEmpty(source)) {
			if (sourceView != null)
				sourceView.setVisibility(View.GONE);
			return;
		}
		
		if (sourceView == null) {
			sourceView = new SimpleImageTextView(getContext());
			sourceView.setTextSize(textSize);
			sourceView.setTextColorNames("theme_home_feeds_color_b5", "theme_home_feeds_color_b5_alpha_66");
			sourceView.setOnClickListener(this);
			sourceView.setId(3);
			sourceView.setTextGravity(Gravity.CENTER_VERTICAL);
			sourceView.setTruncateMode(1);
			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.rightMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SMALL_MARGIN);
				// Places the source after the title, which has id 2.
				params.addRule(RelativeLayout.RIGHT_OF, 2);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				addView(sourceView, params);
			}
		}
		
		// 以#开头的长文本保留首尾各7个字符，其余长文本截断到12个字符
        if (source.startsWith("#") && source.length() > 14) {
            source = source.substring(0, 7) + "..." + source.substring(source.length()-7, source.length());
        } else {
        	if (source.length() > 12) {
        		source = source.substring(0, 12) + "...";
        	}
        }
		
        // The view may have been hidden by an earlier empty source, so it is shown again here.
        sourceView.setVisibility(View.VISIBLE);
		sourceView.setText(source);
	}
	
	/**
	 * Follows the same pattern as updateSource: created lazily, hidden on empty text, never
	 * removed.
	 */
	private void updateLabel(String text, String color, int position) {
		if (TextUtils.isEmpty(text)) {
			if (labelView != null) 
				labelView.setVisibility(View.GONE);
			return;
		}
		
		if (labelView == null) {
			labelView = new FeedsImageView2(getContext());
			labelView.setId(4);
			labelView.setFadeEnabled(false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, tagHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(labelView, params);
		}
		
		labelView.setVisibility(View.VISIBLE);
		labelView.setContent(text, color, position);
	}
	
	/**
	 * A component counts only with both a title and an image URL.
	 */
	public static boolean isValid(HomepageFeedsComponent1 content) {
		return content != null && !TextUtils.isEmpty(content.title) && !TextUtils.isEmpty(content.imageUrl);
	}
	
	/**
	 * The position is stored even when the same component comes again, but the views are then left
	 * as they are.
	 */
	public void bind(HomepageFeedsComponent1 content, String labelBgColor, int position) {
		this.position = position;
		if (content == null) {
			component = null;
			imageView.setContent(null, null, position);
			titleView.setText("");
			updateSource((String)null);
			// Null text hides the label if it exists.
			updateLabel(null, null, 0);
		} else if (component != content) {
			component = content;
			this.imageView.setContent(content.imageUrl, labelBgColor, position);
			String title = content.title;
			// A title over 6 chars keeps its first 6 plus "...", e.g. "abcdefgh" becomes
			// "abcdef...".
			if (title != null && title.length() > 6) {
				title = title.substring(0, 6) + "...";
			}
			this.titleView.setText(title);
			updateSource(content.source);
			updateLabel(content.labelText, labelBgColor, position);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The image (id 1) and title (id 2) also use this listener but fall to the default case
		// and do nothing.
		switch (v.getId()) {
			case 3:
				if (component != null) {
					HomepageViewUtils.openUrl(component.sourceUrl, position);
					// Reports a stat through HomepageViewUtils.reportStat with the bound position.
					HomepageViewUtils.reportStat("ADHF12_%d_6", position);
					HomepageViewUtils.notifyItemClicked(position);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Lets the image load now.
	 */
	public void activate() {
		if (imageView != null) {
			imageView.activate();
		}
	}

	/**
	 * Does the same as recycle.
	 */
	public void release() {
		recycle();
	}

	/**
	 * Passes recycle to both image views; the label view exists only after a non-empty label was
	 * bound, hence the null check.
	 */
	public void recycle() {
		if (imageView != null) {
			imageView.recycle();
		}
		if (labelView != null) {
			labelView.recycle();
		}
	}
}
