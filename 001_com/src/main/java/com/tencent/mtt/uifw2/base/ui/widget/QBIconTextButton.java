package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/** A button of an icon and a text; the icon is the image of SimpleImageTextView. */
public class QBIconTextButton extends SimpleImageTextView {
	public final QBImageView iconView;
	/** The button's content area: the button itself. */
	public final SimpleImageTextView contentView;
	private final int style;
	private boolean iconTintEnabled;

	public QBIconTextButton(Context context) {
		this(context, 0);
	}

	/** The style is kept for the caller; the look comes from the skin setters. */
	public QBIconTextButton(Context context, int style) {
		super(context, true);
		this.style = style;
		iconView = imageView;
		contentView = this;
		setClickable(true);
	}

	public int getStyle() {
		return style;
	}

	public void setIconIds(int imageId, int colorId) {
		setImageNormalIds(imageId, colorId);
	}

	public void setIconIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		setImageNormalPressIds(imageId, colorId, pressedImageId, pressedColorId);
	}

	public void setIconId(int imageId) {
		setImageNormalIds(imageId);
	}

	public void setIconImageId(int imageId) {
		setImageNormalIds(imageId);
	}

	public void setIconResource(int imageId) {
		setImageNormalIds(imageId);
	}

	public void setIcon(Drawable drawable) {
		setImageDrawable(drawable);
	}

	public void setIconDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	public void setIconSize(int size) {
		setImageSize(size, size);
	}

	public void setIconSize(int width, int height) {
		setImageSize(width, height);
	}

	/** With the tint on, the icon takes the text colour. */
	public void setIconTintEnabled(boolean enabled) {
		iconTintEnabled = enabled;
		iconView.setColorFilter(enabled ? new PorterDuffColorFilter(textView.getCurrentTextColor(),
				PorterDuff.Mode.SRC_IN) : null);
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		if (iconTintEnabled) {
			setIconTintEnabled(true);
		}
	}

	public void setIconMargin(int margin) {
		setImageMargins(margin, margin, margin, margin);
	}

	/** The gap between the icon and the text. */
	public void setIconTextSpacing(float spacing) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		if (getOrientation() == HORIZONTAL) {
			params.leftMargin = (int) spacing;
		} else {
			params.topMargin = (int) spacing;
		}
		textView.setLayoutParams(params);
	}

	public void setTextMargin(int margin) {
		setIconTextSpacing(margin);
	}

	public void setDistanceBetweenImageAndText(int spacing) {
		setIconTextSpacing(spacing);
	}

	public void setContentMargin(int margin) {
		setPadding(margin, margin, margin, margin);
	}

	public void setContentPadding(int padding) {
		setPadding(padding, padding, padding, padding);
	}

	public void setTextBold(boolean bold) {
		textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void setTextSingleLine(boolean single) {
		textView.setSingleLine(single);
	}

	public void setTextColorRes(int colorId) {
		setTextColorNormalIds(colorId);
	}

	public void setRedDotVisible(boolean visible) {
		showRedDot(visible);
	}

	/** The dot's top is at top, its right edge rightOffset from the right edge. */
	public void showRedDot(boolean show, String text, int top, int rightOffset) {
		skinConfig.showRedDot(this, show, text, rightOffset, top);
	}

	/** The last value is the dot's kind, kept for callers; every kind looks the same. */
	public void showRedDot(boolean show, String text, int top, int rightOffset, int kind) {
		skinConfig.showRedDot(this, show, text, rightOffset, top);
	}

}
