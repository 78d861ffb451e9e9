/*
 * Shows one feed component as an image filling the frame with a single-line, centred title laid
 * over its bottom edge. setItem fills both views from an item, or clears them when given null.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent1;

/**
 * A thumbnail with its title below and an optional label over the image.
 */
public class FeedsItemView extends FrameLayout {
	private final FeedsImageView2 imageView;
	private final TextView titleView;

	public FeedsItemView(Context context) {
		super(context);
		imageView = new FeedsImageView2(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		// A FrameLayout stacks its children, so with bottom gravity and WRAP_CONTENT height the
		// title sits over the lower edge of the full-size image rather than under it.
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setItem(HomepageFeedsComponent1 item, int channelId) {
		// A null item recycles the image and empties the title, so a reused view keeps nothing of
		// its last item.
		if (item == null) {
			imageView.recycle();
			titleView.setText("");
			return;
		}
		imageView.loadImage(item.imageUrl, null, channelId);
		imageView.setContent(item.labelText, null, 0);
		titleView.setText(item.title);
	}
}
