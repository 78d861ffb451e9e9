package com.tencent.mtt.external.shortcut.manager;

import java.util.ArrayList;

/**
 * Whether the add-to-desktop shortcut prompt is on screen. Tips that must not cover it listen
 * here and come back once the prompt is gone.
 */
public class ShortcutManager {
	public interface ShortcutListener {
		void onShortcutChanged();

		void onShortcutRemoved();
	}

	private static final ShortcutManager instance = new ShortcutManager();
	private final ArrayList<ShortcutListener> listeners = new ArrayList<ShortcutListener>();
	private boolean showing;

	public static ShortcutManager getInstance() {
		return instance;
	}

	public synchronized void addListener(ShortcutListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(ShortcutListener listener) {
		listeners.remove(listener);
	}

	public synchronized boolean isShowing() {
		return showing;
	}

	/** The prompt tells its state here; listeners hear the change, and the removal when it goes. */
	public void setShowing(boolean show) {
		ArrayList<ShortcutListener> list;
		synchronized (this) {
			if (showing == show)
				return;
			showing = show;
			list = new ArrayList<ShortcutListener>(listeners);
		}
		for (ShortcutListener l : list) {
			l.onShortcutChanged();
			if (!show)
				l.onShortcutRemoved();
		}
	}
}
