package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned page frame for the page's content views. */
public class QBPageContainer extends QBFrameLayout {
	public QBPageContainer(Context context) {
		super(context);
	}
}
