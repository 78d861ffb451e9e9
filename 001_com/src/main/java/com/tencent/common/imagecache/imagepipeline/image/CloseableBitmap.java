package com.tencent.common.imagecache.imagepipeline.image;

import android.graphics.Bitmap;

import com.tencent.common.imagecache.references.CloseableReference;
import com.tencent.common.imagecache.references.ResourceReleaser;

import java.io.Closeable;

/** A decoded bitmap that is released when closed. */
public class CloseableBitmap implements Closeable {

	private final CloseableReference<Bitmap> mRef;

	public CloseableBitmap(CloseableReference<Bitmap> ref) {
		mRef = ref;
	}

	public CloseableBitmap(Bitmap bitmap, ResourceReleaser<Bitmap> releaser) {
		this(CloseableReference.of(bitmap, releaser));
	}

	public Bitmap getBitmap() {
		return mRef == null ? null : mRef.get();
	}

	@Override
	public void close() {
		if (mRef != null) {
			mRef.close();
		}
	}
}
