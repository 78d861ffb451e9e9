package com.tencent.common.imagecache;

import android.graphics.Bitmap;

/** An image from the cache, decoded to fit the size it was asked for. */
public class CachedImage {
	private final Bitmap mBitmap;

	public CachedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
