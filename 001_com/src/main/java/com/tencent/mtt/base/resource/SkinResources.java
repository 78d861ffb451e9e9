/*
 * Resources subclass over the AssetManager of an external package that decodes drawables itself.
 * Colors become ColorDrawables, and file values are decoded into bitmaps, as nine-patches when
 * their chunk is valid. Results are kept as weak references to their ConstantState in two
 * per-instance caches, one for colors and one for everything else, keyed by asset cookie and data.
 * tmpTypedValue is both the scratch value and the lock for lookup, decode and caching.
 * getIdentifier is sent through SkinAssets when that is enabled.
 */
package com.tencent.mtt.base.resource;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tencent.mtt.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 定制Resources，支持从外部APK加载资源
 * 
 */
class SkinResources extends Resources {

	/**
	 * Computed once from the app's display metrics and truncated to an int, so 2.75 becomes 2.
	 * Every decode uses this value as inScreenDensity, whatever density is passed to loadDrawable.
	 */
	static int density = (int) AppContext.getContext().getResources()
			.getDisplayMetrics().density;

	/**
	 * Weak references let unused states be collected; a cleared reference is removed on its next
	 * lookup.
	 */
	private final Map<Long, WeakReference<ConstantState>> drawableCache = new HashMap<Long, WeakReference<ConstantState>>();

	private final Map<Long, WeakReference<ConstantState>> colorDrawableCache = new HashMap<Long, WeakReference<ConstantState>>();

	/**
	 * Also serves as the monitor for both caches; loadDrawable holds it for the whole lookup,
	 * decode and store.
	 */
	final TypedValue tmpTypedValue = new TypedValue();

	/**
	 * Used by getIdentifier for name lookups while SkinAssets.enabled is set.
	 */
	final SkinAssets idMapper;

	public SkinResources(AssetManager assets, DisplayMetrics metrics,
			Configuration config) {
		super(assets, metrics, config);

		idMapper = new SkinAssets(assets);
	}

	private Bitmap decodeBitmap(int id, BitmapFactory.Options opts, Rect padding) {
		// The stream decode fills the nine-patch padding, which decodeResource leaves out.
		TypedValue value = new TypedValue();
		// The stream is closed in the finally block even if decoding throws; errors on close are
		// ignored.
		InputStream is = openRawResource(id, value);
		try {
			return BitmapFactory.decodeResourceStream(this, value, is, padding, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	private Drawable createDrawable(Bitmap bm, byte[] chunk, Rect pad,
			String name) {
		Drawable result = null;
		if (chunk != null) {
			result = new NinePatchDrawable(this, bm, chunk, pad, name);
		} else {
			result = new BitmapDrawable(this, bm);
		}

		return result;
	}

	/**
	 * Returns a new drawable built from the cached state, or null. Taking the same lock again from
	 * inside loadDrawable is allowed because Java monitors are reentrant.
	 */
	private Drawable getCachedDrawable(Map<Long, WeakReference<ConstantState>> cch,
			long key) {
		synchronized (tmpTypedValue) {
			WeakReference<ConstantState> wr = cch
					.get(key);
			if (wr != null) {
				ConstantState entry = wr.get();
				if (entry != null) {
					return entry.newDrawable(this);
				} else {
					cch.remove(key);
				}
			}
		}
		return null;
	}

	public Drawable loadDrawable(int id, int density) throws NotFoundException {
		Drawable drawable = null;
		try {
			synchronized (tmpTypedValue) {
				TypedValue value = tmpTypedValue;

				getValue(id, value, true);

				// The cookie goes in the high 32 bits and the data in the low bits; for example,
				// cookie 2 and data 5 give 0x0000000200000005.
				long key = (((long) value.assetCookie) << 32) | value.data;
				boolean isColorDrawable = false;
				if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
						&& value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
					isColorDrawable = true;
				}

				Map<Long, WeakReference<ConstantState>> cch = isColorDrawable ? colorDrawableCache
						: drawableCache;

				drawable = getCachedDrawable(cch, key);

				if (drawable == null) {
					if (isColorDrawable) {
						drawable = new ColorDrawable(value.data);
					}

					if (drawable == null) {
						// Anything that is not a color must carry a file path; without one, the
						// resource is not a drawable.
						if (value.string == null) {
							throw new NotFoundException("Resource is not a Drawable (color or path): "
											+ value);
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						Rect padding = new Rect();

						opts.inScreenDensity = SkinResources.density;

						Bitmap bm = decodeBitmap(id, opts, padding);

						if (bm != null) {
							byte[] np = bm.getNinePatchChunk();
							// The chunk is kept only when NinePatch accepts it; otherwise a plain
							// BitmapDrawable is built without padding.
							if (np == null
									|| !NinePatch
											.isNinePatchChunk(np)) {
								np = null;
								padding = null;
							}

							drawable = createDrawable(bm, np, padding,
									null);
						}
					}

					if (drawable != null) {
						// Set before the state is cached, so drawables later built from the cached
						// state share these flags.
						drawable.setChangingConfigurations(value.changingConfigurations);
						if (isColorDrawable) {
							colorDrawableCache.put(key, new WeakReference<ConstantState>(
									drawable.getConstantState() ));
						} else {
							drawableCache.put(key, new WeakReference<ConstantState>(
									drawable.getConstantState() ));
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, including NotFoundException, returns null, so getDrawable gives null
			// rather than throwing.
			drawable = null;
		}

		return drawable;
	}

	@Override
	public Drawable getDrawable(int id) throws NotFoundException {
		return loadDrawable(id, density);
	}

	@Override
	public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
		return loadDrawable(id, density);
	}

	@Override
	public int getIdentifier(String name, String defType, String defPackage) {
		int id = 0;
		// When enabled, a failed lookup gives 0 instead of an exception.
		if (SkinAssets.enabled) {
			
			try {
				id = idMapper.findIdentifier(name, defType, defPackage);
			} catch (Exception e) {
				
			}
		} else {
			id = super.getIdentifier(name, defType, defPackage);
		}

		return id;
	}
}
