package com.tencent.common.imagecache.imagepipeline.memory;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The pools the decoders draw from: here the bitmap pool, which reuses released bitmaps of the same size. */
public class ViewPool {

	/** Keeps released bitmaps for reuse by size and config; at most maxCount are kept. */
	public static class BitmapPool {
		private final ArrayList<Bitmap> mFree = new ArrayList<Bitmap>();
		private final int mMaxCount;

		public BitmapPool(int maxCount) {
			mMaxCount = maxCount;
		}

		public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
			for (int i = 0; i < mFree.size(); i++) {
				Bitmap b = mFree.get(i);
				if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == config) {
					mFree.remove(i);
					b.eraseColor(0);
					return b;
				}
			}
			return Bitmap.createBitmap(width, height, config);
		}

		public synchronized void release(Bitmap bitmap) {
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			if (mFree.size() < mMaxCount && bitmap.isMutable()) {
				mFree.add(bitmap);
			} else {
				bitmap.recycle();
			}
		}
	}

	private final BitmapPool mBitmapPool = new BitmapPool(8);

	public BitmapPool getBitmapPool() {
		return mBitmapPool;
	}
}
