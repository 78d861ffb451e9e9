package com.tencent.mtt.browser.engine;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.tencent.mtt.browser.webview.IconDatabaseManager;

/**
 * The page pictures the web engine hands over: page icons (by site) and page thumbnails (by
 * address). Received ones are kept in memory; others come from the store of the subclass (the
 * engine's icon database). The instance is the icon database manager.
 */
public abstract class BitmapManager {
	private static BitmapManager sInstance;

	private final LruCache<String, Bitmap> icons = new LruCache<String, Bitmap>(64);
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(16);

	public static synchronized BitmapManager getInstance() {
		if (sInstance == null) {
			sInstance = IconDatabaseManager.getInstance();
		}
		return sInstance;
	}

	/** Opens the store in the directory. */
	public abstract void open(String dir);

	/** The stored picture for the address, or null. */
	public abstract Bitmap loadBitmap(String url);

	public abstract void close();

	static String siteOf(String url) {
		if (url == null) {
			return "";
		}
		try {
			String host = Uri.parse(url).getHost();
			return host == null ? url : host;
		} catch (Exception e) {
			return url;
		}
	}

	/** The engine received the page's icon. */
	public void putWebIcon(String url, Bitmap icon) {
		if (url != null && icon != null) {
			icons.put(siteOf(url), icon);
		}
	}

	/** The engine drew a thumbnail of the page. */
	public void putThumbnail(String url, Bitmap thumbnail) {
		if (url != null && thumbnail != null) {
			thumbnails.put(url, thumbnail);
		}
	}

	/** The icon of the page's site: a received one, else a stored one. */
	public Bitmap getWebIcon(String url) {
		if (url == null) {
			return null;
		}
		Bitmap b = icons.get(siteOf(url));
		return b != null && !b.isRecycled() ? b : loadBitmap(url);
	}

	public Bitmap getThumbnail(String url) {
		if (url == null) {
			return null;
		}
		Bitmap b = thumbnails.get(url);
		return b != null && !b.isRecycled() ? b : getWebIcon(url);
	}

	/** The best picture for the address: its thumbnail, else its site's icon. */
	public Bitmap getBitmap(String url) {
		return getThumbnail(url);
	}
}
