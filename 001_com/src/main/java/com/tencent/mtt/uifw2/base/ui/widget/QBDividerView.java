package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned view that only shows its background. */
public class QBDividerView extends QBView {
	public QBDividerView(Context context) {
		super(context);
	}
}
