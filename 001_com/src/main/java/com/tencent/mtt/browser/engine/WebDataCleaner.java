package com.tencent.mtt.browser.engine;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.cache.CacheManager;

import java.io.File;

/** Clears the data the web views keep: cookies, caches, form entries, site storage, location grants, visited pages. */
public class WebDataCleaner {
	private static WebDataCleaner sInstance;

	public static synchronized WebDataCleaner getInstance() {
		if (sInstance == null) {
			sInstance = new WebDataCleaner();
		}
		return sInstance;
	}

	/** The web view's records of visited pages (its history and visited-link files). */
	public void clearHistoryCache() {
		File dir = new File(AppContext.getContext().getDir("webview", Context.MODE_PRIVATE), "Default");
		for (String name : new String[] { "History", "History-journal", "Visited Links", "Top Sites", "Top Sites-journal" }) {
			FileUtils.deleteQuietly(new File(dir, name));
		}
	}

	public void clearCookies() {
		BrowserEngine3.getInstance().clearCookie();
	}

	public void clearWebCache() {
		CacheManager.getInstance().clearCache();
	}

	/** The sites' local storage, databases and application caches. */
	public void clearAppCache() {
		WebStorage.getInstance().deleteAllData();
	}

	public void clearFormData() {
		WebViewDatabase.getInstance(AppContext.getContext()).clearFormData();
		BrowserEngine3.getInstance().clearFormData();
	}

	public void clearLocationData() {
		GeolocationPermissions.getInstance().clearAll();
	}
}
