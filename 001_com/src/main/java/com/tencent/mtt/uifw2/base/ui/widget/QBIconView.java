package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned image view. */
public class QBIconView extends QBImageView {
	public QBIconView(Context context) {
		super(context);
	}
}
