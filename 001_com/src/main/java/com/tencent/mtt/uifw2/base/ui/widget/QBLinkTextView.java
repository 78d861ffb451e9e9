package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned text view. */
public class QBLinkTextView extends QBTextView {
	public QBLinkTextView(Context context) {
		super(context);
	}
}
