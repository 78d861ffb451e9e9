package com.tencent.mtt.browser.setting.theme;

import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;

import java.util.ArrayList;

/**
 * Tells the registered windows and views that a skin switch has been applied, after the skin
 * manager has made the new skin current.
 */
public class SkinEventHub {
	private static final SkinEventHub instance = new SkinEventHub();
	private final ArrayList<SkinChangeListener> listeners = new ArrayList<SkinChangeListener>();

	public static SkinEventHub getInstance() {
		return instance;
	}

	public void addListener(SkinChangeListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				if (!listeners.contains(listener))
					listeners.add(listener);
			}
		}
	}

	public void removeListener(SkinChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** The list is copied, so a listener may add or remove itself while being called. */
	public void dispatchSkinApplied(int type, String name) {
		ArrayList<SkinChangeListener> list;
		synchronized (listeners) {
			list = new ArrayList<SkinChangeListener>(listeners);
		}
		SkinChangeEvent event = new SkinChangeEvent(SkinManager.getInstance().getCurrentSkin(), type, name);
		for (SkinChangeListener l : list) {
			l.onSkinChanged(event);
		}
	}
}
