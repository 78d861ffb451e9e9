package com.tencent.common.imagecache.imagepipeline.result;

import android.graphics.Bitmap;
import android.net.Uri;

/** A loaded image: its address and bitmap. */
public class ImageResult {
	private final Uri mUri;
	private final Bitmap mBitmap;

	public ImageResult(Uri uri, Bitmap bitmap) {
		mUri = uri;
		mBitmap = bitmap;
	}

	public Uri getUri() {
		return mUri;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
