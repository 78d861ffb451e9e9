package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned image view. */
public class MaskImageView extends QBImageView {
	public MaskImageView(Context context) {
		super(context);
	}
}
