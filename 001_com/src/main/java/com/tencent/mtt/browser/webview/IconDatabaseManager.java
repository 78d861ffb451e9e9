/*
 * Singleton BitmapManager that passes open and close to the platform WebIconDatabase when
 * getInstance succeeded, and does nothing when it threw. loadBitmap returns null for every URL.
 */
package com.tencent.mtt.browser.webview;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.tencent.mtt.browser.engine.BitmapManager;

public class IconDatabaseManager extends BitmapManager {
	private WebIconDatabase iconDatabase;
	
	private static IconDatabaseManager sInstance;
	private IconDatabaseManager() {
		try {
			iconDatabase = WebIconDatabase.getInstance();
		} catch (Throwable t) {
			// No icon database in this engine: only the icons received this run are known.
			iconDatabase = null;
		}
	}
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static IconDatabaseManager getInstance() {
		if(sInstance == null)
			sInstance = new IconDatabaseManager();
		
		return sInstance;
	}
	
	@Override
	public void open(String dir) {
		if (iconDatabase != null)
			iconDatabase.open(dir);
	}
	
	@Override
	public Bitmap loadBitmap(String url) {
		return null;
	}
	
	@Override
	public void close() {
		if (iconDatabase != null)
			iconDatabase.close();
	}
}
