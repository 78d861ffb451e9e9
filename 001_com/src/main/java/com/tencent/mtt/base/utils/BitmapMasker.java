package com.tencent.mtt.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.common.utils.FileUtils;

import java.io.File;

/**
 * Drawing helpers: bitmaps tinted to one colour (their shape kept), bitmaps and text drawn on a
 * canvas, text measured at a size, bitmaps read and saved. CanvasUtils, TextSizeUtils,
 * ImageUtils and BitmapFileUtils are this class.
 */
public class BitmapMasker {
	/** A copy of the bitmap painted in color where the bitmap is not transparent. */
	public static Bitmap mask(Bitmap src, int color) {
		if (src == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		c.drawBitmap(src, 0, 0, null);
		Paint p = new Paint();
		p.setColor(color);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawRect(0, 0, src.getWidth(), src.getHeight(), p);
		return out;
	}

	public static Bitmap applyColorMask(Bitmap src, int color) {
		return mask(src, color);
	}

	public static Bitmap maskBitmap(Bitmap src, int color) {
		return mask(src, color);
	}

	/** Draws text whose top is at y (plus offsetY). */
	public static void drawText(Canvas canvas, Paint paint, int x, int y, float offsetY, String text) {
		if (text != null) {
			canvas.drawText(text, x, y + offsetY - paint.ascent(), paint);
		}
	}

	public static void drawText(Canvas canvas, Paint paint, int x, int y, float offsetY, CharSequence text, int start, int end) {
		if (text != null) {
			canvas.drawText(text, start, end, x, y + offsetY - paint.ascent(), paint);
		}
	}

	public static void drawBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	/** Draws the bitmap at x, y, smoothed when filter is set. */
	public static void drawBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap, boolean filter) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		boolean old = paint != null && paint.isFilterBitmap();
		if (paint != null) {
			paint.setFilterBitmap(filter);
		}
		canvas.drawBitmap(bitmap, x, y, paint);
		if (paint != null) {
			paint.setFilterBitmap(old);
		}
	}

	/** Draws the src part of the bitmap into dst, smoothed when filter is set. */
	public static void drawBitmap(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, boolean filter) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		boolean old = paint != null && paint.isFilterBitmap();
		if (paint != null) {
			paint.setFilterBitmap(filter);
		}
		canvas.drawBitmap(bitmap, src, dst, paint);
		if (paint != null) {
			paint.setFilterBitmap(old);
		}
	}

	public static void draw(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, boolean filter) {
		drawBitmap(canvas, paint, src, dst, bitmap, filter);
	}

	public static void draw(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap) {
		drawBitmap(canvas, paint, src, dst, bitmap, true);
	}

	/** The width of the text at the text size (the paint's own size is kept). */
	public static int getTextWidth(String text, Paint paint, int textSize) {
		if (text == null) {
			return 0;
		}
		float old = paint.getTextSize();
		paint.setTextSize(textSize);
		int w = (int) Math.ceil(paint.measureText(text));
		paint.setTextSize(old);
		return w;
	}

	/** The height of a line of text at the text size. */
	public static int getTextHeight(int textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static Bitmap decodeFile(File file) {
		return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static boolean saveBitmap(File file, Bitmap bitmap) {
		return file != null && bitmap != null && FileUtils.saveImage(file, bitmap, Bitmap.CompressFormat.PNG);
	}
}
