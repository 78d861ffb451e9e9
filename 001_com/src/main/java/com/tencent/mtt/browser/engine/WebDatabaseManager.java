package com.tencent.mtt.browser.engine;

/**
 * Where the web engine keeps the pages' databases (set when the engine's core starts).
 */
public class WebDatabaseManager {
	private static WebDatabaseManager sInstance;
	private String databasePath;

	public static synchronized WebDatabaseManager getInstance() {
		if (sInstance == null) {
			sInstance = new WebDatabaseManager();
		}
		return sInstance;
	}

	public void setDatabasePath(String path) {
		this.databasePath = path;
	}

	public String getDatabasePath() {
		return databasePath;
	}
}
