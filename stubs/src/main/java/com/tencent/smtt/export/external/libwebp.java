/*
 * Stand-in for the web-core SDK's WebP decoder (com.tencent.smtt.export.external.libwebp).
 * Decodes with the platform's BitmapFactory, which reads WebP, and hands back ARGB pixels.
 */
package com.tencent.smtt.export.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class libwebp {

	private static libwebp sInstance;

	public static synchronized libwebp getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new libwebp();
		}
		return sInstance;
	}

	/** The image's ARGB pixels, row by row; its size goes to width[0] and height[0]. Null when it is no image. */
	public int[] decodeBase(byte[] data, int[] width, int[] height) {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (b == null) {
			return null;
		}
		width[0] = b.getWidth();
		height[0] = b.getHeight();
		int[] pixels = new int[width[0] * height[0]];
		b.getPixels(pixels, 0, width[0], 0, 0, width[0], height[0]);
		b.recycle();
		return pixels;
	}
}
