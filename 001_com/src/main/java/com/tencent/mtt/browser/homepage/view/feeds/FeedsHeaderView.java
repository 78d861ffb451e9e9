package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The city bar over the life-service tab: it follows the list's scroll and hides after a delay.
 */
public class FeedsHeaderView extends FrameLayout {
	public static final int height = (int) (36 * Resources.getSystem().getDisplayMetrics().density);

	/** Content type 2: the city name. */
	public static final byte CONTENT_CITY = 2;

	private final TextView textView;
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			offset = -height;
			animate().translationY(-height).setDuration(200).start();
		}
	};
	private int offset = 0;

	public FeedsHeaderView(Context context) {
		super(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(HomeDimens.horizontalPadding, 0, HomeDimens.horizontalPadding, 0);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xf0ffffff);
	}

	public void updateContent(byte type, String text) {
		if (type == CONTENT_CITY)
			textView.setText(text);
		animate().cancel();
		setTranslationY(0);
		offset = 0;
	}

	public CharSequence getText() {
		return textView.getText();
	}

	/**
	 * Shows the bar now and hides it delay ms later.
	 */
	public void setHideDelay(long delay) {
		removeCallbacks(hideTask);
		animate().cancel();
		setTranslationY(0);
		offset = 0;
		postDelayed(hideTask, delay);
	}

	/**
	 * Moves the bar up by the scrolled distance, down again when scrolling back, within its height.
	 */
	public void setScrollOffset(int dy) {
		offset = Math.max(-height, Math.min(0, offset - dy));
		setTranslationY(offset);
	}
}
