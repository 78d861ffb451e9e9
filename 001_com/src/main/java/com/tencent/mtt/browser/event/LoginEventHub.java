package com.tencent.mtt.browser.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The keyboard events the login pages follow: the soft keyboard shown, hidden, or the window's
 * visible area resized by it. Whoever sees the window resize reports here.
 */
public class LoginEventHub {

	public interface LoginEventListener {
		void onShowInputMethod();

		void onHiddenInputMethod();

		void onInputMethodViewSizeChange(int width, int height, int oldWidth, int oldHeight);
	}

	private static LoginEventHub sInstance;
	private final CopyOnWriteArrayList<LoginEventListener> listeners = new CopyOnWriteArrayList<LoginEventListener>();

	public static synchronized LoginEventHub getInstance() {
		if (sInstance == null) {
			sInstance = new LoginEventHub();
		}
		return sInstance;
	}

	public void addListener(LoginEventListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(LoginEventListener l) {
		listeners.remove(l);
	}

	/** Drops the hub once no page listens any more. */
	public void release() {
		synchronized (LoginEventHub.class) {
			if (listeners.isEmpty() && sInstance == this) {
				sInstance = null;
			}
		}
	}

	/** The window's visible height changed: a large loss means the keyboard came up. */
	public void onWindowResized(int width, int height, int oldWidth, int oldHeight) {
		for (LoginEventListener l : listeners) {
			l.onInputMethodViewSizeChange(width, height, oldWidth, oldHeight);
			if (oldHeight > 0 && height < oldHeight * 3 / 4) {
				l.onShowInputMethod();
			} else if (height > 0 && oldHeight > 0 && height > oldHeight * 4 / 3) {
				l.onHiddenInputMethod();
			}
		}
	}
}
