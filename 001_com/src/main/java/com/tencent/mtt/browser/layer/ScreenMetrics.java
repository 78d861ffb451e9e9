package com.tencent.mtt.browser.layer;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * The window flags the browser keeps on the main window. The flags are the platform's window
 * flags, but for 16, which stands for full screen (no status bar, and the button that leaves it).
 * A null window means the main activity's window.
 */
public class ScreenMetrics {
	public static final int FLAG_FULLSCREEN = 16;
	private static ScreenMetrics sInstance;
	private static int screenHeight = -1;
	private int windowFlags = 0;

	public static synchronized ScreenMetrics getInstance() {
		if (sInstance == null) {
			sInstance = new ScreenMetrics();
		}
		return sInstance;
	}

	private static Window resolve(Window window) {
		if (window != null) {
			return window;
		}
		Activity a = FunctionWindowManager.getInstance().getMainActivity();
		return a != null ? a.getWindow() : null;
	}

	private static int toPlatform(int flags) {
		return (flags & FLAG_FULLSCREEN) != 0
				? (flags & ~FLAG_FULLSCREEN) | WindowManager.LayoutParams.FLAG_FULLSCREEN : flags;
	}

	public void addWindowFlags(Window window, int flags) {
		windowFlags |= flags;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			com.tencent.mtt.boot.browser.BootSettings.getInstance().setHideBottom(true);
			TabWindowManager.getInstance().showTopBar();
		}
		Window w = resolve(window);
		if (w != null) {
			w.addFlags(toPlatform(flags));
		}
	}

	public void clearWindowFlags(Window window, int flags) {
		windowFlags &= ~flags;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			com.tencent.mtt.boot.browser.BootSettings.getInstance().setHideBottom(false);
			TabWindowManager.getInstance().hideTopBar();
		}
		Window w = resolve(window);
		if (w != null) {
			w.clearFlags(toPlatform(flags));
		}
	}

	public int getWindowFlags() {
		return windowFlags;
	}

	/** System bars asked back (no SYSTEM_UI_FLAG_FULLSCREEN, as the full-screen button's tap) leave full screen. */
	public void setSystemUiFlags(Window window, int flags) {
		Window w = resolve(window);
		if (w != null) {
			w.getDecorView().setSystemUiVisibility(flags);
		}
		if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && (windowFlags & FLAG_FULLSCREEN) != 0) {
			clearWindowFlags(window, FLAG_FULLSCREEN);
		}
	}

	public boolean isNavigationBarVisible(Window window) {
		Window w = resolve(window);
		return w != null && (w.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
	}

	public static boolean isStatusBarVisible(Window window) {
		Window w = resolve(window);
		if (w == null) {
			return (getInstance().windowFlags & FLAG_FULLSCREEN) == 0;
		}
		return (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}

	/** Forgets the measured screen height, so that the next call measures again. */
	public static void refresh() {
		screenHeight = -1;
	}

	public static int getScreenHeight() {
		if (screenHeight < 0) {
			DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}
}
