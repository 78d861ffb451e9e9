package com.tencent.mtt.external.novel.base.banner;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The promotion banners of the shelf (header banner, dialog banner), as the server hands them
 * out. A type without a banner shows nothing.
 */
public class BannerManager {
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_DIALOG = 2;

	/** Hears that the banner of a type changed. */
	public interface BannerListener {
		void onBannerChanged(int type);
	}

	private final SparseArray<String> banners = new SparseArray<String>();
	private final ArrayList<BannerListener> listeners = new ArrayList<BannerListener>();

	public synchronized void addListener(BannerListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(BannerListener listener) {
		listeners.remove(listener);
	}

	/** Sets (or with null removes) the banner text of a type. */
	public void setBanner(int type, String text) {
		ArrayList<BannerListener> copy;
		synchronized (this) {
			if (text == null)
				banners.remove(type);
			else
				banners.put(type, text);
			copy = new ArrayList<BannerListener>(listeners);
		}
		for (BannerListener l : copy)
			l.onBannerChanged(type);
	}

	public synchronized boolean needShow(int type) {
		return banners.get(type) != null;
	}

	/** The banner of a type for a page: a header view, or a dialog; null when there is none. */
	public Object createBanner(android.view.View page, int type) {
		String text;
		synchronized (this) {
			text = banners.get(type);
		}
		if (text == null)
			return null;
		Context context = page.getContext();
		if (type == TYPE_DIALOG) {
			android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(context);
			return b.setMessage(text).create();
		}
		return new BannerView(context, text);
	}
}
