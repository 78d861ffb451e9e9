package com.tencent.mtt.browser.homepage.icon;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.tencent.mtt.browser.homepage.HomeFileCache;

/**
 * The icons of the home page's items, by id: the image the home page cached for the item
 * ("icon_<id>" in its cache), kept in memory once read; null when none is cached.
 */
public class HomeIconManager {
	private static HomeIconManager sInstance;
	private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();

	public static synchronized HomeIconManager getInstance() {
		if (sInstance == null) {
			sInstance = new HomeIconManager();
		}
		return sInstance;
	}

	public synchronized Bitmap getIcon(IconRequest request) {
		if (request == null) {
			return null;
		}
		Bitmap icon = icons.get(request.iconId);
		if (icon == null) {
			try {
				icon = HomeFileCache.loadCacheImage("icon_" + request.iconId);
			} catch (OutOfMemoryError e) {
				icon = null;
			}
			if (icon != null) {
				icons.put(request.iconId, icon);
			}
		}
		return icon;
	}
}
