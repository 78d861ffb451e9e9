package com.tencent.mtt.uifw2.base.resource;

import android.content.res.Resources;

/** Converts density-independent pixels to pixels of this screen. */
public final class DensityUtils {
	private DensityUtils() {
	}

	public static int dp2px(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int dpToPx(float dp) {
		return dp2px(dp);
	}
}
