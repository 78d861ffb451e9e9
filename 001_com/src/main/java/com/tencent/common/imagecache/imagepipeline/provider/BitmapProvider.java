package com.tencent.common.imagecache.imagepipeline.provider;

import android.graphics.Bitmap;

/** Supplies the bitmap for an image view's URL and key, in place of fetching it. */
public interface BitmapProvider {
	Bitmap getBitmap(String url, String key);
}
