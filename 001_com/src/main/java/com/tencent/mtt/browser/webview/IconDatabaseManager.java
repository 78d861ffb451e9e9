package com.tencent.mtt.browser.webview;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.tencent.mtt.browser.engine.BitmapManager;

public class IconDatabaseManager extends BitmapManager {
	private WebIconDatabase iconDatabase;
	
	private static IconDatabaseManager sInstance;
	private IconDatabaseManager() {
		iconDatabase = WebIconDatabase.getInstance();
	}
	
	public static IconDatabaseManager getInstance() {
		if(sInstance == null)
			sInstance = new IconDatabaseManager();
		
		return sInstance;
	}
	
	@Override
	public void open(String dir) {
		iconDatabase.open(dir);
	}
	
	@Override
	public Bitmap loadBitmap(String url) {
		return null;
	}
	
	@Override
	public void close() {
		iconDatabase.close();
	}
}
