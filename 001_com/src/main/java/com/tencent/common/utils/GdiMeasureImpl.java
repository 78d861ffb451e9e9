/*
 * Measures text with one shared anti-aliased Paint, whose size setFontSize sets and later
 * measuring calls keep using, and reads the screen's pixel size from a Context's display metrics.
 */
package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/** Text measuring with a Paint, and the screen size. */
public class GdiMeasureImpl implements GdiMeasure {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public void setFontSize(int size) {
		paint.setTextSize(size);
	}

	@Override
	public void getStringWidthHeight(String text, QSize size) {
		if (size == null) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		size.mWidth = text == null ? 0 : (int) Math.ceil(paint.measureText(text));
		// Height comes from the font, not the text: descent minus the negative ascent, rounded up.
		// For example, ascent -10.5 and descent 3.2 give 14.
		size.mHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static QSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new QSize(dm.widthPixels, dm.heightPixels);
	}
}
