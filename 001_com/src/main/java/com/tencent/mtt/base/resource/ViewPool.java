package com.tencent.mtt.base.resource;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * The resources of the active skin APK with the app's own behind them: a resource is found in the
 * skin by its entry name and type, and what the skin lacks comes from the fallback.
 */
public class ViewPool extends SkinResources {
	private final Resources fallback;
	private final String skinPackage;

	public ViewPool(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources fallback) {
		super(assets, metrics, config);
		this.fallback = fallback;
		this.skinPackage = SkinUtils.hostPackageName;
	}

	/** The skin's id for the entry (0 when the skin has no such resource). */
	public int findResourceId(String entryName, String typeName) {
		try {
			return super.getIdentifier(entryName, typeName, skinPackage);
		} catch (Exception e) {
			return 0;
		}
	}

	public Drawable loadSkinDrawable(int skinId) {
		return loadDrawable(skinId, SkinResources.density);
	}

	public int loadDimensionPixelSize(int skinId) {
		return getDimensionPixelSize(skinId);
	}

	public Resources getFallback() {
		return fallback;
	}
}
