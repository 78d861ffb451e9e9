/*
 * One process-wide LRU cache of bitmaps keyed by string; each entry weighs its bitmap's byte
 * count, so eviction follows memory use.
 */
package com.tencent.common.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The in-memory bitmap cache, bounded by an eighth of the heap. */
public class ImageCache {

	/** A handle on a cached value; get() gives null once the value is gone. */
	public static class CacheRef<T> {
		private T mValue;

		public CacheRef(T value) {
			mValue = value;
		}

		public synchronized T get() {
			return mValue;
		}

		public synchronized void release() {
			mValue = null;
		}
	}

	private static ImageCache sInstance;
	private final LruCache<String, Bitmap> mMemory;

	private ImageCache() {
		// The budget is an eighth of the largest heap the VM allows, in bytes; for example, a 256
		// MB heap gives 32 MB of bitmaps. The min with Integer.MAX_VALUE comes before the cast, so
		// the cast cannot overflow.
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mMemory = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCache();
		}
		return sInstance;
	}

	public Bitmap get(String key) {
		Bitmap b = key == null ? null : mMemory.get(key);
		// A bitmap that was recycled elsewhere is removed from the cache and reported as a miss.
		if (b != null && b.isRecycled()) {
			mMemory.remove(key);
			return null;
		}
		return b;
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemory.put(key, bitmap);
		}
	}

	public void remove(String key) {
		mMemory.remove(key);
	}

	public void clearMemory() {
		mMemory.evictAll();
	}
}
