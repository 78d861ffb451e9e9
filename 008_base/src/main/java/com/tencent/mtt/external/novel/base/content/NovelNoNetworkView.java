package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when a page needs the network and there is none: an image, a message and, when asked, a
 * retry button (id 301) whose click goes to the page.
 */
public class NovelNoNetworkView extends LinearLayout {
	public static final int RETRY_ID = 301;
	final TextView messageView;

	public NovelNoNetworkView(Context context, boolean fullScreen, View.OnClickListener listener, Object data,
			String message, int imageRes, boolean withRetry) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		if (imageRes != 0) {
			ImageView image = new ImageView(context);
			image.setImageResource(imageRes);
			addView(image);
		}
		messageView = new TextView(context);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		addView(messageView);
		if (withRetry) {
			TextView retry = new TextView(context);
			retry.setId(RETRY_ID);
			retry.setText("\u21bb");
			retry.setGravity(Gravity.CENTER);
			retry.setOnClickListener(listener);
			addView(retry);
		}
	}

	/** Margins above and below the content. */
	public void setContentMargins(int top, int bottom) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
	}
}
