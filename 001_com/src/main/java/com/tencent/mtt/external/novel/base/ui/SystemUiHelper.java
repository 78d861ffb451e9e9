/*
 * Keeps a wanted hidden or shown state and writes it as system UI visibility flags to the decor
 * view of the activity that the function window manager returns, either at once or after a delay
 * on the main thread. It records the last flags it sees and passes each change, together with the
 * flags before it, to the current listener. Bar heights come from the system dimension resources
 * and drop to 0 as soon as the state is hidden.
 */
package com.tencent.mtt.external.novel.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Hides and shows the system bars of the novel window (window 125) for full-screen reading, and
 * tells one listener of the system UI flags it sees change.
 */
public class SystemUiHelper {
	public interface Listener {
		void onSystemUiChanged(int oldu, int newu);
	}

	static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	final Context context;
	/**
	 * Bound to the main looper, so a delayed apply touches the decor view on the UI thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean hidden = false;
	int lastFlags = 0;
	Listener listener;
	final Runnable applyRunnable = new Runnable() {
		@Override
		public void run() {
			apply();
		}
	};

	public SystemUiHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when there is no activity or window; every caller then does nothing.
	 */
	View decor() {
		Activity activity = FunctionWindowManager.getInstance().getActivity(125);
		return activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
	}

	public void setHideSystemUi(boolean hide) {
		// A pending delayed apply is dropped first, so an older request cannot undo this one; the
		// last call wins.
		handler.removeCallbacks(applyRunnable);
		hidden = hide;
		apply();
	}

	public void setHideSystemUiDelayed(boolean hide, long delay) {
		handler.removeCallbacks(applyRunnable);
		hidden = hide;
		// The state changes now and only the flags wait, so the height getters already report 0
		// before the bars hide.
		handler.postDelayed(applyRunnable, delay);
	}

	void apply() {
		View decor = decor();
		if (decor != null)
			decor.setSystemUiVisibility(hidden ? HIDE_FLAGS : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/** Reads the system UI flags again. */
	public void refresh() {
		View decor = decor();
		if (decor != null)
			lastFlags = decor.getSystemUiVisibility();
	}

	public void setListener(Listener l) {
		listener = l;
		View decor = decor();
		if (decor == null)
			return;
		// Seeds lastFlags, so the first change reported has a real old value.
		lastFlags = decor.getSystemUiVisibility();
		decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// The old value is whatever was read last, here or by refresh or setListener.
				int old = lastFlags;
				lastFlags = visibility;
				// The listener is read once into a local, so a clearListener between the check and
				// the call cannot null it.
				Listener current = listener;
				if (current != null)
					current.onSystemUiChanged(old, visibility);
			}
		});
	}

	public void clearListener() {
		listener = null;
		View decor = decor();
		if (decor != null)
			decor.setOnSystemUiVisibilityChangeListener(null);
	}

	/** The status bar's height while it shows, 0 while the bars are hidden. */
	public int getStatusBarHeight() {
		if (hidden)
			return 0;
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing, which gives a height of 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Content starts below the status bar while it shows. */
	public int getTopMargin() {
		return getStatusBarHeight();
	}

	public int getNavigationBarHeight() {
		if (hidden)
			return 0;
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
