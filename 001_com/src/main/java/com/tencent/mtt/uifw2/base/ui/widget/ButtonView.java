package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned text view. */
public class ButtonView extends QBTextView {
	public ButtonView(Context context) {
		super(context);
	}
}
