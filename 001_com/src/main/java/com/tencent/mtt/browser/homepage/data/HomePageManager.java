package com.tencent.mtt.browser.homepage.data;

import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.bookmark.engine.FastLinkManager;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;

/**
 * The home page's data at boot: init() makes the data manager early (its settings are read by the
 * first screen), and the load task reads the stored feeds in the background.
 */
public class HomePageManager {
	private static final AppLifecycleListener LOAD_TASK = new AppLifecycleListener() {
		@Override
		public void load() {
			FeedsDataStore.getInstance();
		}
	};

	private static HomePageManager sInstance;

	public static synchronized HomePageManager getInstance() {
		if (sInstance == null) {
			sInstance = new HomePageManager();
		}
		return sInstance;
	}

	/** The home page kind shown: this build has the start page (index 0) only. */
	public HomePageItem getCurrentHomePage() {
		return new HomePageItem(0);
	}

	/** How many quick links the start page holds. */
	public int getShortcutCount() {
		return FastLinkManager.getInstance().getFastLinks().size();
	}

	public static void init() {
		HomePageDataManager.getInstance();
	}

	/** Downloads a plug-in app (opened for install when done): its task, or null when none could start. */
	public com.tencent.mtt.browser.download.DownloadTask2 downloadPlugin(String url, String packageName) {
		if (url == null || url.length() == 0) {
			return null;
		}
		com.tencent.mtt.browser.download.DownloadTask request = new com.tencent.mtt.browser.download.DownloadTask();
		request.url = url;
		request.packageName = packageName;
		request.fileName = packageName + ".apk";
		request.autoOpen = true;
		request.hidden = false;
		request.needNetworkConfirm = false;
		return com.tencent.mtt.browser.download.DownloadManager.getDefaultInstance().startDownloadTask(request);
	}

	/** The background boot task that loads the stored home page data. */
	public static AppLifecycleListener getLoadTask() {
		return LOAD_TASK;
	}

	// ---- web apps on the home page (the X5WebApp page API) ----
	// Kept in the "home_apps" preferences, one JSON entry per app id; each also gets a quick link.

	private static android.content.SharedPreferences apps() {
		return com.tencent.mtt.AppContext.getContext().getSharedPreferences("home_apps", android.content.Context.MODE_PRIVATE);
	}

	/** Puts the web app on the home page (its quick link too); false for an app without address. */
	public boolean addAppToHome(String title, String url, android.graphics.Bitmap icon, String iconUrl, int appId,
			String packageName, int size, int appType, int subType, Object extra) {
		if (android.text.TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			org.json.JSONObject o = new org.json.JSONObject().put("appId", appId).put("title", title == null ? "" : title)
					.put("url", url).put("iconUrl", iconUrl == null ? "" : iconUrl)
					.put("packageName", packageName == null ? "" : packageName).put("size", size)
					.put("appType", appType).put("subType", subType);
			apps().edit().putString(String.valueOf(appId), o.toString()).apply();
		} catch (org.json.JSONException e) {
			return false;
		}
		FastLinkManager.getInstance().addFastLink(url, title, false, false, true);
		return true;
	}

	public boolean isAppOnHome(int appId) {
		return apps().contains(String.valueOf(appId));
	}

	/** appId: the id, or JSON with an "appId". */
	public boolean appExists(String appId) {
		try {
			String id = appId.trim().startsWith("{") ? new org.json.JSONObject(appId).getString("appId") : appId.trim();
			return isAppOnHome(Integer.parseInt(id));
		} catch (Exception e) {
			return false;
		}
	}

	public com.tencent.mtt.browser.homepage.model.IconRequest getAppItem(int appId) {
		String json = apps().getString(String.valueOf(appId), null);
		if (json == null) {
			return null;
		}
		try {
			org.json.JSONObject o = new org.json.JSONObject(json);
			com.tencent.mtt.browser.homepage.model.IconRequest r = new com.tencent.mtt.browser.homepage.model.IconRequest();
			r.appId = o.getInt("appId");
			r.title = o.optString("title");
			r.url = o.optString("url");
			r.iconUrl = o.optString("iconUrl");
			r.packageName = o.optString("packageName");
			r.appType = o.optInt("appType");
			r.subType = o.optInt("subType");
			return r;
		} catch (org.json.JSONException e) {
			return null;
		}
	}

	public java.util.ArrayList<com.tencent.mtt.browser.homepage.model.IconRequest> getAllAppItems() {
		java.util.ArrayList<com.tencent.mtt.browser.homepage.model.IconRequest> list =
				new java.util.ArrayList<com.tencent.mtt.browser.homepage.model.IconRequest>();
		for (String key : apps().getAll().keySet()) {
			try {
				com.tencent.mtt.browser.homepage.model.IconRequest r = getAppItem(Integer.parseInt(key));
				if (r != null) {
					list.add(r);
				}
			} catch (NumberFormatException e) {
				// not an app entry
			}
		}
		return list;
	}

	public boolean isPackageInstalled(String packageName) {
		if (android.text.TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			com.tencent.mtt.AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The installed version of each home app's package (app id -> version name). */
	public java.util.HashMap<Integer, String> getAppVersions() {
		java.util.HashMap<Integer, String> map = new java.util.HashMap<Integer, String>();
		android.content.pm.PackageManager pm = com.tencent.mtt.AppContext.getContext().getPackageManager();
		for (com.tencent.mtt.browser.homepage.model.IconRequest r : getAllAppItems()) {
			try {
				map.put(Integer.valueOf(r.appId), pm.getPackageInfo(r.packageName, 0).versionName);
			} catch (Exception e) {
				// not installed
			}
		}
		return map;
	}

	/** A downloaded, not installed APK of the package (in the download folders), or null. */
	public java.io.File getDownloadedApk(String packageName) {
		if (android.text.TextUtils.isEmpty(packageName)) {
			return null;
		}
		android.content.Context c = com.tencent.mtt.AppContext.getContext();
		java.io.File[] dirs = { c.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
				android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) };
		for (java.io.File dir : dirs) {
			java.io.File[] files = dir == null ? null : dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().endsWith(".apk")) {
					android.content.pm.PackageInfo info = c.getPackageManager().getPackageArchiveInfo(files[i].getPath(), 0);
					if (info != null && packageName.equals(info.packageName)) {
						return files[i];
					}
				}
			}
		}
		return null;
	}

	/** Fetches the app's package: the browser's download takes the address. */
	public void installApp(String url, String packageName, boolean silent, boolean showTips) {
		if (!android.text.TextUtils.isEmpty(url)) {
			new com.tencent.mtt.browser.layer.OpenRequest(url).open();
		}
	}

	/** Adds a bookmark, in the root folder of that name when one is given (made if missing): 0 added, -1 not. */
	public int addBookmark(String title, String url, String favicon, Object extra, String folderName, boolean notify) {
		com.tencent.mtt.browser.bookmark.engine.BookmarkManager bm = com.tencent.mtt.browser.bookmark.engine.BookmarkManager.getInstance();
		int parent = com.tencent.mtt.browser.bookmark.engine.BookmarkItem.ROOT_UUID;
		if (!android.text.TextUtils.isEmpty(folderName)) {
			com.tencent.mtt.browser.bookmark.engine.BookmarkItem folder = null;
			for (com.tencent.mtt.browser.bookmark.engine.BookmarkItem b : bm.getBookmarksInFolder(parent)) {
				if (b.isFolder() && folderName.equals(b.title)) {
					folder = b;
				}
			}
			if (folder == null) {
				folder = new com.tencent.mtt.browser.bookmark.engine.BookmarkItem(folderName, null);
				folder.folderType = com.tencent.mtt.browser.bookmark.engine.BookmarkItem.FOLDER_TYPE_FOLDER;
				folder.parentId = parent;
				if (!bm.addBookmark(folder)) {
					return -1;
				}
			}
			parent = folder.uuid;
		}
		com.tencent.mtt.browser.bookmark.engine.BookmarkItem item = new com.tencent.mtt.browser.bookmark.engine.BookmarkItem(title, url, favicon);
		item.parentId = parent;
		return bm.addBookmark(item) ? 0 : -1;
	}
}
