package com.tencent.mtt.uifw2.base.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/** Recolouring of bitmaps and drawables. */
public final class BitmapUtils2 {
	private BitmapUtils2() {
	}

	/** A copy of the bitmap in one colour, keeping its shape (alpha); null for null. */
	public static Bitmap tint(Bitmap bitmap, int color) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/** The drawable (mutated) with the colour laid over it; null for null. */
	public static Drawable applyColorFilter(Drawable drawable, int color) {
		if (drawable == null) {
			return null;
		}
		Drawable d = drawable.mutate();
		d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		return d;
	}
}
