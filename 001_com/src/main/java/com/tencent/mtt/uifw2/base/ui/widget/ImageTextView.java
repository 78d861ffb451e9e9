/*
 * An image and a text whose orientation the style picks. A spacing setter moves the text's top or
 * left margin to match the orientation, and a tint recolours the image. A progress value drives
 * the image drawable's level, and a spinning animation turns the image while loading.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

/** An image and a text, laid out by the style; while loading the image turns round. */
public class ImageTextView extends SimpleImageTextView {
	public enum Style {
		ImageTopTextBottom, ImageLeftTextRight
	}

	public ImageTextView(Context context, Style style, boolean useSkin) {
		super(context, useSkin);
		setContentOrientation(style == Style.ImageTopTextBottom ? VERTICAL : HORIZONTAL);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	/** The gap between the image and the text. */
	public void setImageTextSpacing(int spacing) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// In a column the gap is the text's top margin, in a row its left margin. The orientation
		// is read at call time, so call this after the orientation is set.
		if (getOrientation() == VERTICAL) {
			params.topMargin = spacing;
		} else {
			params.leftMargin = spacing;
		}
		textView.setLayoutParams(params);
	}

	public void setTintColorId(int colorId) {
		imageView.setColorFilter(new PorterDuffColorFilter(imageView.skinConfig.getColor(getContext(), colorId),
				PorterDuff.Mode.SRC_IN));
	}

	/** Shows the progress, 0 to 100, as the level of the image. */
	public void setProgress(int progress) {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			// Drawable levels run 0 to 10000, so progress 45 becomes level 4500. Values outside 0
			// to 100 are passed on unclamped.
			d.setLevel(progress * 100);
		}
		imageView.invalidate();
	}

	public void startLoading() {
		// The pivot is the image's centre: one full turn per second, at constant speed, repeating
		// until stopLoading clears the animation.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotate);
	}

	public void stopLoading() {
		imageView.clearAnimation();
	}
}
