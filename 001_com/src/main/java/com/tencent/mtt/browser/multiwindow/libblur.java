/*
 * Softens a mutable bitmap in place by averaging each pixel with its neighbours. blur copies the
 * pixels out, runs three passes of a horizontal then vertical sliding-window box blur between two
 * int arrays, and writes the result back.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in place (a box blur run three times, which comes close to a Gaussian one).
 */
public class libblur {
	private static libblur sInstance;

	public static synchronized libblur getInstance() {
		if (sInstance == null) {
			sInstance = new libblur();
		}
		return sInstance;
	}

	public void blur(Bitmap img, int radius) {
		// Null, a radius under 1 or an immutable bitmap leaves the image untouched; setPixels
		// would throw on an immutable bitmap.
		if (img == null || radius < 1 || !img.isMutable()) {
			return;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		int[] px = new int[w * h];
		int[] tmp = new int[w * h];
		img.getPixels(px, 0, w, 0, 0, w, h);
		// Horizontal output goes to tmp and vertical output back to px, so px holds the result
		// after each pass.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(px, tmp, w, h, radius, true);
			boxBlur(tmp, px, w, h, radius, false);
		}
		img.setPixels(px, 0, w, 0, 0, w, h);
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int len = horizontal ? w : h;
		int lines = horizontal ? h : w;
		// The window spans r pixels on each side plus the centre: r = 2 gives 5. Each channel sum
		// is divided by it, rounding down.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, g = 0, b = 0;
			// Indices before the start clamp to 0, so the first pixel counts r + 1 times in the
			// first window.
			for (int i = -r; i <= r; i++) {
				int c = in[index(line, Math.min(Math.max(i, 0), len - 1), w, horizontal)];
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
				// enters. Both indices are clamped to the line, so edge pixels repeat instead of
				// being read from outside it.
				int cOut = in[index(line, Math.max(i - r, 0), w, horizontal)];
				int cIn = in[index(line, Math.min(i + r + 1, len - 1), w, horizontal)];
				a += (cIn >>> 24) - (cOut >>> 24);
				red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
