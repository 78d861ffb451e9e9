/*
 * Converts bitmaps to and from PNG bytes and drawables, resizes and recolours them, tests how
 * transparent or bright they are, and tells an image file's format from its first bytes. The
 * methods are static and share no state. getImageType reads a 12-byte header and checks it against
 * each signature, reusing isWebP. The bitmap, drawable and byte-array helpers return null, false
 * or the input unchanged when handed null.
 */
package com.tencent.common.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers: bytes in and out, scaling, tinting, and pixel tests. */
public class BitmapUtils {

	/**
	 * getImageType returns these codes; TYPE_UNKNOWN also covers unreadable files and headers
	 * shorter than four bytes.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_JPEG = 1;
	public static final int TYPE_WEBP = 2;
	public static final int TYPE_PNG = 3;
	public static final int TYPE_GIF = 4;
	public static final int TYPE_TIFF = 5;
	public static final int TYPE_BMP = 6;

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and keeps alpha.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The bitmap that the image bytes decode to, or null. */
	public static Bitmap getBitmaptemp(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static BitmapDrawable getBmpDrawable(Resources res, Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(res, bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable d) {
		if (d == null) {
			return null;
		}
		// The drawable's own bitmap is returned, not a copy, so recycling the result also affects
		// the drawable.
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so they become 1x1 and createBitmap is never
		// given a size of zero or less.
		int w = Math.max(1, d.getIntrinsicWidth());
		int h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	/** The bitmap scaled to width x height; the same bitmap when it already has that size. */
	public static Bitmap createScaleBitmap(Bitmap src, int width, int height, int mode) {
		// Sizes of zero or less return the source instead of throwing.
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		if (src.getWidth() == width && src.getHeight() == height) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/** A copy with every pixel's colour set to color, keeping the alpha. */
	public static Bitmap tint(Bitmap src, int color) {
		if (src == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		// SRC_IN keeps each source pixel's alpha but takes its colour from color, so a
		// half-transparent red pixel tinted blue becomes half-transparent blue.
		p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(out).drawBitmap(src, 0, 0, p);
		return out;
	}

	/** True when at least percent of the pixels are fully transparent. */
	public static boolean isTransparent(Bitmap bitmap, int percent) {
		// A bitmap without an alpha channel gives false even when percent is 0.
		if (bitmap == null || !bitmap.hasAlpha()) {
			return false;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The whole bitmap is read at once; at 1000x1000 that is 4 MB of ints.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int clear = 0;
		for (int px : pixels) {
			if (Color.alpha(px) == 0) {
				clear++;
			}
		}
		// Cross-multiplying avoids integer division. With 30 clear pixels out of 200 and percent
		// 15, 3000 >= 3000 gives true.
		return pixels.length > 0 && clear * 100 >= percent * pixels.length;
	}

	/** True for a bright picture: mean luminance of a sample grid above the middle. */
	public static boolean isHighlightWallPaper(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		long sum = 0;
		int n = 0;
		// The step is a sixteenth of the side, so h=100 gives step 6 and samples rows 0 through
		// 96, which is 17 rows. Sides under 16 pixels use step 1.
		for (int y = 0; y < h; y += Math.max(1, h / 16)) {
			for (int x = 0; x < w; x += Math.max(1, w / 16)) {
				int px = bitmap.getPixel(x, y);
				// The weights are thousandths of 0.299/0.587/0.114, so white scores 255. A mean of
				// exactly 128 does not count as bright.
				sum += (299 * Color.red(px) + 587 * Color.green(px) + 114 * Color.blue(px)) / 1000;
				n++;
			}
		}
		return n > 0 && sum / n > 128;
	}

	public static boolean isWebP(byte[] b) {
		return b != null && b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
				&& b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
	}

	/** The image type from the file's first bytes: TYPE_JPEG, TYPE_WEBP, ... or TYPE_UNKNOWN. */
	public static int getImageType(String path) {
		byte[] h = new byte[12];
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// With 4 to 11 bytes read, the remaining slots stay zero, so isWebP fails but the
			// shorter signatures can still match.
			if (in.read(h) < 4) {
				return TYPE_UNKNOWN;
			}
		} catch (IOException e) {
			return TYPE_UNKNOWN;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		if ((h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8) {
			return TYPE_JPEG;
		} else if (isWebP(h)) {
			return TYPE_WEBP;
		} else if ((h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
			return TYPE_PNG;
		} else if (h[0] == 'G' && h[1] == 'I' && h[2] == 'F') {
			return TYPE_GIF;
		} else if ((h[0] == 'I' && h[1] == 'I' && h[2] == 42) || (h[0] == 'M' && h[1] == 'M' && h[3] == 42)) {
			return TYPE_TIFF;
		} else if (h[0] == 'B' && h[1] == 'M') {
			return TYPE_BMP;
		}
		return TYPE_UNKNOWN;
	}
}
