/*
 * Resolves resources by id, first from the current skin's ViewPool and otherwise from a Resources
 * object loaded from a skin package in the app's private "dynamic_jar_output" directory. Each
 * getter reads the current skin from BrowserSettingHelper on every call, so a skin change takes
 * effect without rebuilding this object. It converts the id to its entry and type names through
 * the loaded Resources, then looks up the same names in the pool. A zero id, a missing pool, a
 * missing match, an exception or an empty result all lead to the package's own value. getBitmap
 * builds on getDrawable.
 */
package com.tencent.mtt.base.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.skin.FileSkin;
import com.tencent.mtt.base.skin.Skin;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;

import java.io.File;

/**
 * 封装皮肤资源的一些方法
 * 
 */
public abstract class SkinResourceWrapper {

	/**
	 * Null when the package file does not exist or loading it failed; every getter then returns
	 * null or 0.
	 */
	private Resources resources;

	public SkinResourceWrapper(Context context, String skin) {
		super();

		// The path is the private directory, a separator, and the skin string exactly as given.
		resources = SkinUtils.loadPluginResources(context,
				AppContext
						.getContext().getDir("dynamic_jar_output", Context.MODE_PRIVATE )
						.getAbsolutePath()
						+ File.separator + skin);
	}

	/**
	 * Matches by name, not by number: the entry and type names of sysResId are looked up in the
	 * pool. It returns 0 when there is no pool or the entry name is empty.
	 */
	private int findSkinResourceId(ViewPool skinResources, int sysResId) {
		int skinResId = 0;
		if (skinResources != null) {
			String entryName = resources.getResourceEntryName(sysResId);
			String typeName = resources.getResourceTypeName(sysResId);
			if (!TextUtils.isEmpty(entryName)) {
				skinResId = skinResources.findResourceId(entryName, typeName);
			}
		}

		return skinResId;
	}

	private ViewPool getSkinResources() {
		ViewPool skinResources = null;

		Skin skin = BrowserSettingHelper.getInstance().getCurrentSkin();
		// Type 0 means no skin pool; any other type must be a FileSkin or the cast
		// throws.
		if (skin != null && skin.getType() != 0) {
			// Gives the pool of the current skin; null when no skin is set or its type is 0.
			skinResources = ((FileSkin) skin).getViewPool();
		}

		return skinResources;
	}

	/**
	 * Id 0 returns null. A drawable from the skin wins, and exceptions from the pool are swallowed
	 * so that the package's own drawable is used instead.
	 */
	public Drawable getDrawable(int id) {
		Drawable d = null;
		ViewPool skinResources = null;

		if (id != 0 && resources != null) {
			if (resources != null) {
				skinResources = getSkinResources();
				if (skinResources != null) {
					int skinResId = findSkinResourceId(skinResources, id);
					if (skinResId != 0) {
						try {
							d = skinResources.loadSkinDrawable(skinResId);
						} catch (Exception e) {
						}
					}
				}

				if (d == null) {
					d = resources.getDrawable(id);
				}

			}
		}

		return d;
	}

	public String getText(int id) {
		String str = null;
		ViewPool skinResources = null;

		if (id != 0 && resources != null) {
			if (resources != null) {
				skinResources = getSkinResources();
				if (skinResources != null) {
					int skinResId = findSkinResourceId(skinResources, id);
					if (skinResId != 0) {
						try {
							str = skinResources.getString(skinResId);
						} catch (Exception e) {
						}
					}
				}

				// An empty string from the skin counts as missing, so the package's own string
				// replaces it.
				if (TextUtils.isEmpty(str)) {
					str = resources.getString(id);
				}
			}
		}

		return str;
	}

	/**
	 * Follows the same order as getText; formatArgs go to whichever source answers.
	 */
	public String getFormattedString(int id, Object... formatArgs) {
		String str = null;
		ViewPool skinResources = null;

		if (id != 0 && resources != null) {
			if (resources != null) {
				skinResources = getSkinResources();
				if (skinResources != null) {
					int skinResId = findSkinResourceId(skinResources, id);
					if (skinResId != 0) {
						try {
							str = skinResources.getString(skinResId,formatArgs);
						} catch (Exception e) {
						}
					}
				}

				if (TextUtils.isEmpty(str)) {
					str = resources.getString(id, formatArgs);
				}
			}
		}

		return str;
	}

	public int getDimensionPixelSize(int id) {
		int dimen = 0;
		ViewPool skinResources = null;

		if (id != 0 && resources != null) {
			if (resources != null) {
				skinResources = getSkinResources();
				if (skinResources != null) {
					int skinResId = findSkinResourceId(skinResources, id);
					if (skinResId != 0) {
						try {
							dimen = skinResources.loadDimensionPixelSize(skinResId);
						} catch (Exception e) {
						}
					}
				}

				// A skin value of 0 px counts as missing and is replaced by the package's own
				// dimension.
				if (dimen == 0) {
					dimen = resources.getDimensionPixelSize(id);
				}
			}
		}

		return dimen;
	}

	/**
	 * Only a BitmapDrawable or a SkinBitmapDrawable gives a bitmap; any other drawable, such as a
	 * nine-patch or a color, gives null.
	 */
	public Bitmap getBitmap(int id) {
		Bitmap bmp = null;

		Drawable drawable = getDrawable(id);
		if (drawable instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof SkinBitmapDrawable) {
			bmp = ((SkinBitmapDrawable) drawable).getBitmap();
		}

		return bmp;
	}

}
