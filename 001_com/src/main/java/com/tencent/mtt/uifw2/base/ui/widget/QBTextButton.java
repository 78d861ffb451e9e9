package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A clickable text (and optional image) button. */
public class QBTextButton extends SimpleImageTextView {
	private final int style;

	public QBTextButton(Context context) {
		this(context, 0);
	}

	/** The style number is kept for the caller; the look comes from the skin setters. */
	public QBTextButton(Context context, int style) {
		super(context, true);
		this.style = style;
		setClickable(true);
	}

	public int getStyle() {
		return style;
	}

	public void setButtonText(String text) {
		setText(text);
	}

	public void setButtonTextColor(int colorId) {
		setTextColorNormalIds(colorId);
	}
}
