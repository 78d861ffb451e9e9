/*
 * Shows the stream's timed text in a TextView. The view is made on first use and placed at the
 * bottom centre of the player's view. Each new text replaces the last one.
 */
package com.tencent.mtt.video.internal.player;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows the stream's timed text at the bottom of the player view. */
class SubtitleController
{
	final VideoPlayerImpl player;
	TextView subtitleView;

	SubtitleController(VideoPlayerImpl player)
	{
		this.player = player;
	}

	void addSubtitleView()
	{
		// Nothing is made until the player has a view. A later call then tries again, and
		// subtitleView is never made twice.
		if (subtitleView == null && player.view != null) {
			subtitleView = new TextView(player.getContext());
			subtitleView.setTextColor(Color.WHITE);
			subtitleView.setShadowLayer(2, 1, 1, Color.BLACK);
			player.view.addView(subtitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
	}

	void showTextSubtitle(String text)
	{
		// Text that arrives before the player's view exists is dropped.
		addSubtitleView();
		if (subtitleView != null) {
			subtitleView.setText(text);
		}
	}
}
