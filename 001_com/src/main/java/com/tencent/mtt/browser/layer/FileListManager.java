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

	private java.util.List<?> fileList;

	/** The list of shared items the next tip shows. */
	public void setFileList(java.util.List<?> list) {
		this.fileList = list;
	}

	/** Shows the items (shared pages and files) in a tip over the bottom of the page. */
	public void showMessages(java.util.List<?> items) {
		if (items == null || items.isEmpty() || TabWindowManager.getInstance().getRootLayout() == null) {
			return;
		}
		fileList = items;
		android.content.Context ctx = TabWindowManager.getInstance().getRootLayout().getContext();
		android.widget.LinearLayout box = new android.widget.LinearLayout(ctx);
		box.setOrientation(android.widget.LinearLayout.VERTICAL);
		box.setBackgroundColor(0xee333333);
		for (Object item : items) {
			android.widget.TextView t = new android.widget.TextView(ctx);
			t.setTextColor(0xffffffff);
			t.setPadding(24, 12, 24, 12);
			t.setText(String.valueOf(item));
			box.addView(t);
		}
		box.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(v);
			}
		});
		addView(box);
	}

	/** The window shows another kind of page (8: a web page starts loading): the tips go. */
	public void onWindowTypeChanged(int type) {
		release();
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
