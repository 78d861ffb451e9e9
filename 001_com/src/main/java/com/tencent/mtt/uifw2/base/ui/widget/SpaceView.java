package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned view that only shows its background. */
public class SpaceView extends QBView {
	public SpaceView(Context context) {
		super(context);
	}
}
