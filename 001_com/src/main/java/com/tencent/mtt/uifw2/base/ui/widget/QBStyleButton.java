package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;

/** A text button of a given style number; the look comes from the skin setters. */
public class QBStyleButton extends QBTextView {
	private int style;

	public QBStyleButton(Context context, int style) {
		super(context);
		this.style = style;
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}
}
