/*
 * A FrameLayout holding a ReaderProgressBar and a page tip at its right edge. setProgress maps a
 * 1-based page onto the bar's 0-based scale and refreshes the tip; the listener given to
 * setListener reports the user's drags. Visibility works in two layers. setShown removes the whole
 * view (GONE), and while it is off setHidden does nothing. setHidden only hides or reveals the
 * view, optionally with a fade, and INVISIBLE keeps its layout space.
 */
package com.tencent.mtt.external.reader.dex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The page bar above the reader's toolbar: a seek bar and the "page / pages" tip. */
public class PageProgressView extends FrameLayout
{
	final ReaderProgressBar bar;
	final TextView tip;
	boolean animating = false;
	private boolean shown = true;

	public PageProgressView(Context context)
	{
		super(context);
		setBackgroundColor(0xF2F5F5F5);
		bar = new ReaderProgressBar(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		lp.leftMargin = pad;
		// Four paddings on the right keep the bar clear of the tip, which sits at the right edge.
		lp.rightMargin = pad * 4;
		addView(bar, lp);
		tip = new TextView(context);
		tip.setTextColor(Color.DKGRAY);
		addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
	}

	public void setListener(ReaderProgressBar.OnProgressListener listener)
	{
		bar.setListener(listener);
	}

	/** currentPage is 1-based; the seek bar is turned off when seeking is not allowed. */
	public void setProgress(int currentPage, int pageCount, boolean enableSeek)
	{
		// Example: page 3 of 10 sets max 9 and progress 2. With 0 pages both values clamp to 0,
		// and the tip reads "0/0".
		bar.setMax(Math.max(0, pageCount - 1));
		bar.setProgress(Math.max(0, currentPage - 1));
		bar.setEnabled(enableSeek);
		showPageTip(currentPage, pageCount);
	}

	public void showPageTip(int page, int pageCount)
	{
		tip.setText(page + "/" + pageCount);
	}

	public void setShown(boolean shown)
	{
		this.shown = shown;
		setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setHidden(final boolean hidden, boolean animated)
	{
		// A view removed by setShown(false) stays removed; hide and show requests are ignored
		// until setShown(true).
		if (!shown)
			return;
		if (!animated) {
			setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
			return;
		}
		AlphaAnimation anim = hidden ? new AlphaAnimation(1, 0) : new AlphaAnimation(0, 1);
		anim.setDuration(200);
		// Stays true from here until the fade ends, when the final visibility is set.
		animating = true;
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		startAnimation(anim);
	}

	public boolean isAnimating()
	{
		return animating;
	}

	public void switchSkin()
	{
		invalidate();
	}
}
