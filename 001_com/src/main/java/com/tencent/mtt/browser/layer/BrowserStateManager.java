package com.tencent.mtt.browser.layer;

import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;

/**
 * Turns pages with the volume keys when the setting is on: volume down goes a page on, volume
 * up a page back, in the web page or, through the given delegate, in the reader (the delegate gets
 * a view of id 100 for the next page and 101 for the previous one).
 */
public class BrowserStateManager {
	public static final int ID_NEXT = 100;
	public static final int ID_PREVIOUS = 101;
	private static BrowserStateManager sInstance;

	private Boolean enabled;
	private boolean settingChanged = false;
	private boolean dirty = false;
	private boolean fastPageLoaded = false;

	public static synchronized boolean hasInstance() {
		return sInstance != null;
	}

	public static synchronized BrowserStateManager getInstance() {
		if (sInstance == null) {
			sInstance = new BrowserStateManager();
		}
		return sInstance;
	}

	/** Page turning lays no view of its own over the page. */
	public View getView() {
		return null;
	}

	private boolean isEnabled() {
		if (enabled == null || settingChanged) {
			enabled = MediaPrefs.getInstance().isVolumeKeyOpen(1);
			settingChanged = false;
		}
		return enabled;
	}

	public boolean handleKeyEvent(KeyEvent event, boolean fromReader, View.OnClickListener delegate) {
		int code = event.getKeyCode();
		if ((code != KeyEvent.KEYCODE_VOLUME_DOWN && code != KeyEvent.KEYCODE_VOLUME_UP) || !isEnabled()) {
			return false;
		}
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		boolean next = code == KeyEvent.KEYCODE_VOLUME_DOWN;
		if (fromReader && delegate != null) {
			View v = new View(AppContext.getContext());
			v.setId(next ? ID_NEXT : ID_PREVIOUS);
			delegate.onClick(v);
			return true;
		}
		X5WebView page = BrowserEngine2.getInstance().getCurrentWebView();
		if (page == null) {
			return false;
		}
		return next ? page.pageDown(false) : page.pageUp(false);
	}

	public void setSettingChanged(boolean changed) {
		this.settingChanged = changed;
	}

	/** Rereads the setting now. */
	public void notifySettingChanged() {
		isEnabled();
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Takes the settings again after they were marked dirty. */
	public void refresh() {
		if (dirty) {
			settingChanged = true;
			isEnabled();
			dirty = false;
		}
	}

	public void setFastPageLoaded(boolean loaded) {
		this.fastPageLoaded = loaded;
	}

	public boolean isFastPageLoaded() {
		return fastPageLoaded;
	}

	public void refreshFastPage() {
		setSettingChanged(true);
		isEnabled();
	}
}
