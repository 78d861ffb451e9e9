package com.tencent.mtt.uifw2.apicompat;

import android.graphics.Bitmap;

/** Platform calls the framework uses. */
public final class ApiCompat {
	private ApiCompat() {
	}

	/** Reuses the bitmap's memory for a bitmap of the given size and configuration. */
	public static void reConfigureBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
		bitmap.reconfigure(width, height, config);
	}
}
