package com.tencent.mtt.browser.homepage.view;

import android.graphics.Bitmap;

/**
 * The wallpaper drawn behind the home header.
 */
public class HomeWallpaperHelper {
	public static class MaskedBitmapDrawable extends HomepageContainerView.MaskedBitmapDrawable {
		public MaskedBitmapDrawable(Bitmap bitmap) {
			super(bitmap);
		}
	}
}
