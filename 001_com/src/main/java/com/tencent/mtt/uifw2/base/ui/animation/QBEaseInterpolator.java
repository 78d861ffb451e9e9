package com.tencent.mtt.uifw2.base.ui.animation;

import android.view.animation.DecelerateInterpolator;

/** Starts fast and eases out; a larger factor eases more. */
public class QBEaseInterpolator extends DecelerateInterpolator {
	public QBEaseInterpolator(int factor) {
		super(factor);
	}
}
