package com.tencent.mtt.external.extension.data;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;

/** What the page extensions stored for the sites (their "extension" data folder). */
public class ExtensionDataManager {
	private static ExtensionDataManager sInstance;

	public static synchronized ExtensionDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new ExtensionDataManager();
		}
		return sInstance;
	}

	public void clearData() {
		FileUtils.cleanDirectory(AppContext.getContext().getDir("extension", Context.MODE_PRIVATE));
	}
}
