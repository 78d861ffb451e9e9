package com.tencent.mtt.base.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.tencent.mtt.AppContext;

import java.util.HashMap;

/**
 * Reads the app's own resources through the application context. MttResources and the
 * ResourceUtils of the other packages are this class.
 */
public class ResourceUtils {
	private static final ResourceUtils sInstance = new ResourceUtils();
	private static final HashMap<String, Object> sHosts = new HashMap<String, Object>();

	public static ResourceUtils getInstance() {
		return sInstance;
	}

	public static Resources getResources() {
		Context context = AppContext.getContext();
		return context.getResources();
	}

	public static String getString(int id) {
		return getResources().getString(id);
	}

	/** The string with its format arguments filled in. */
	public static String getString(int id, Object... args) {
		return getResources().getString(id, args);
	}

	public static CharSequence getText(int id) {
		return getResources().getText(id);
	}

	public static String formatString(int id, Object... args) {
		return getResources().getString(id, args);
	}

	public static String getFormattedString(int id, Object... args) {
		return formatString(id, args);
	}

	public static String[] getStringArray(int id) {
		return getResources().getStringArray(id);
	}

	public static int getInteger(int id) {
		return getResources().getInteger(id);
	}

	public static int getColor(int id) {
		return getResources().getColor(id, null);
	}

	/** The alpha byte (0-255) of a colour resource. */
	public static int getAlpha(int id) {
		return getColor(id) >>> 24;
	}

	/** In whole pixels, as the callers lay views out with it. */
	public static int getDimension(int id) {
		return (int) getResources().getDimension(id);
	}

	/** In whole pixels, as the callers assign it to sizes and margins. */
	public static int getDimen(int id) {
		return (int) getResources().getDimension(id);
	}

	public static float getDimensionFloat(int id) {
		return getResources().getDimension(id);
	}

	public static float getDimenFloat(int id) {
		return getDimension(id);
	}

	/** In whole pixels, as the callers size text with it. */
	public static int getTextDimension(int id) {
		return getDimension(id);
	}

	/** The id of the app's resource of the type by its name (0 when there is none). */
	public static int getIdentifier(String name, String type) {
		Context context = AppContext.getContext();
		return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** By name: the skin code names its colours, drawables and bitmaps this way. */
	public static int getColor(String name) {
		int id = getIdentifier(name, "color");
		return id == 0 ? 0 : getColor(id);
	}

	public static Drawable getDrawable(String name) {
		return getDrawable(getIdentifier(name, "drawable"));
	}

	public static Bitmap getBitmap(String name) {
		return getBitmap(getIdentifier(name, "drawable"));
	}

	public static int getDimensionPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}

	public static int getDimenPixelSize(int id) {
		return getDimensionPixelSize(id);
	}

	public static int getDimenSize(int id) {
		return getDimensionPixelSize(id);
	}

	public static int getDimenPx(int id) {
		return getDimensionPixelSize(id);
	}

	public static int getFontSize(int id) {
		return getDimensionPixelSize(id);
	}

	public static int getTextSize(int id) {
		return getDimensionPixelSize(id);
	}

	public static int getDimensionPixelOffset(int id) {
		return getResources().getDimensionPixelOffset(id);
	}

	public static int getDimenPixelOffset(int id) {
		return getDimensionPixelOffset(id);
	}

	public static int getDimensionOffset(int id) {
		return getDimensionPixelOffset(id);
	}

	/** dp to pixels with the display's density. */
	public static int dp2px(float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int getDp(float dp) {
		return dp2px(dp);
	}

	/** sp to pixels with the display's font scale. */
	public static int getTextSizePx(float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int getSizePx(float dp) {
		return dp2px(dp);
	}

	/** Null for id 0 or an id that cannot be loaded. */
	public static Drawable getDrawable(int id) {
		if (id == 0) {
			return null;
		}
		try {
			return getResources().getDrawable(id, null);
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	/** The drawable with its intrinsic size times scale (values outside 0..8 leave it as it is). */
	public static Drawable getDrawable(int id, float scale) {
		Drawable d = getDrawable(id);
		if (d != null && scale > 0 && scale <= 8 && scale != 1) {
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scale), (int) (d.getIntrinsicHeight() * scale));
		}
		return d;
	}

	/** The picture scaled to width × height. */
	public static Drawable getDrawable(int id, int width, int height) {
		Bitmap b = getBitmap(id);
		if (b == null || width <= 0 || height <= 0) {
			return getDrawable(id);
		}
		return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, width, height, true));
	}

	public static Drawable getSkinDrawable(int id) {
		return getDrawable(id);
	}

	public static Bitmap getBitmap(int id) {
		if (id == 0) {
			return null;
		}
		Drawable d = getDrawable(id);
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		return d == null ? null : BitmapFactory.decodeResource(getResources(), id);
	}

	public static Bitmap loadBitmap(int id, boolean useCache) {
		return getBitmap(id);
	}

	public Bitmap getBitmap(int id, BitmapFactory.Options options, boolean useCache) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);
		return bitmap != null ? bitmap : getBitmap(id);
	}

	/** The resource's bitmap scaled to the given size. */
	public static Bitmap getBitmap(int id, int width, int height) {
		Bitmap src = getBitmap(id);
		if (src == null || width <= 0 || height <= 0 || (src.getWidth() == width && src.getHeight() == height)) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	public static Bitmap getScaledBitmap(int id, float scale) {
		Bitmap src = getBitmap(id);
		if (src == null) {
			return null;
		}
		int w = Math.max(1, (int) (src.getWidth() * scale));
		int h = Math.max(1, (int) (src.getHeight() * scale));
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/** Registers a resource loader of a plug-in under its name prefix. */
	public static void registerHost(String prefix, Object loader) {
		synchronized (sHosts) {
			sHosts.put(prefix, loader);
		}
	}
}
