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

	/** A tip that reserved downloads have started (the text names the game or the count). */
	public void showDownloadBubble(String message) {
		showMessages(java.util.Collections.singletonList(message));
	}

	/**
	 * A market app recommendation: the profile's ";"-separated fields are title, text, url and
	 * package; the tip shows title and text.
	 */
	public void showMarketRecommendation(String profile) {
		if (profile == null) {
			return;
		}
		String[] fields = profile.split(";");
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < fields.length && i < 2; i++) {
			if (fields[i].trim().length() > 0) {
				lines.add(fields[i].trim());
			}
		}
		showMessages(lines);
	}

	/** A reserved app finished downloading and waits to be installed. */
	public void showInstallPrompt(String url) {
		showMessages(java.util.Collections.singletonList(url));
	}

	/** Asks (in a bubble over the page) to make this the default browser. */
	public void showDefaultBrowserDialog() {
		android.view.ViewGroup root = TabWindowManager.getInstance().getRootLayout();
		if (root == null) {
			return;
		}
		com.tencent.mtt.browser.push.tips.PushTipsBubble bubble =
				new com.tencent.mtt.browser.push.tips.PushTipsBubble(root.getContext());
		bubble.setLayoutParams(bubble.createLayoutParams());
		addView(bubble);
		bubble.showTipsOfType(32768);
	}

	/** A skin of an old version is no longer shipped: back to the default skin. */
	public void resetSkin() {
		com.tencent.mtt.browser.setting.theme.SkinManager.getInstance().switchSkin("lsjd", null, true, true);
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
