package com.tencent.mtt.base.resource;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * The assets of a skin APK (an AssetManager opened on the file), and the name lookup of its
 * resources. With enabled, resource ids of a skin are found through the skin's own table.
 */
class SkinAssets {
	static boolean enabled = false;
	private static SkinAssets sInstance;

	AssetManager assets;

	static synchronized SkinAssets getInstance() {
		if (sInstance == null) {
			sInstance = new SkinAssets(null);
		}
		return sInstance;
	}

	SkinAssets(AssetManager assets) {
		this.assets = assets;
	}

	/** Opens the APK's assets (a new AssetManager with the file added). */
	void load(String apkFile) throws Exception {
		AssetManager am = AssetManager.class.newInstance();
		Method add = AssetManager.class.getMethod("addAssetPath", String.class);
		Object cookie = add.invoke(am, apkFile);
		if (cookie instanceof Integer && (Integer) cookie == 0) {
			throw new Resources.NotFoundException("cannot open " + apkFile);
		}
		assets = am;
	}

	/** The id of the named resource in the skin (0 when it has none). */
	int findIdentifier(String name, String defType, String defPackage) {
		if (assets == null) {
			return 0;
		}
		Resources res = new Resources(assets, null, null);
		return res.getIdentifier(name, defType, defPackage);
	}
}
