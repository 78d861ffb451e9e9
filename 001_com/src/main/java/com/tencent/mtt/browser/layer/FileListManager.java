package com.tencent.mtt.browser.layer;

import android.view.View;

import java.util.ArrayList;

/**
 * The tip views (bubbles and prompts) laid over the tab windows in the root layout; they stay on
 * top of the windows.
 */
public class FileListManager {
	private static FileListManager sInstance;
	private final ArrayList<View> views = new ArrayList<View>();
	private boolean locked = false;

	public static synchronized FileListManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileListManager();
		}
		return sInstance;
	}

	public void addView(View view) {
		if (view != null && !views.contains(view)) {
			views.add(view);
			TabWindowManager.getInstance().addOverlayView(view, view.getLayoutParams() != null
					? view.getLayoutParams() : new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void removeView(View view) {
		if (views.remove(view)) {
			TabWindowManager.getInstance().removeOverlayView(view);
		}
	}

	public void bringViewsToFront() {
		for (View v : views) {
			if (v.getParent() != null) {
				v.bringToFront();
			}
		}
	}

	/** While locked no tip is taken off. */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Takes every tip off. */
	public void release() {
		if (locked) {
			return;
		}
		for (View v : new ArrayList<View>(views)) {
			removeView(v);
		}
	}
}
