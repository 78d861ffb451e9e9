package com.tencent.mtt.external.novel.base.chapter;

import android.content.Context;

/** Layout settings of a novel module's pages. */
public class NovelUiConfig {
	/** Pages draw under a transparent status bar. */
	public boolean immersive = false;
	final Context context;

	public NovelUiConfig(Context context) {
		this.context = context;
	}

	/** Top margin of a page's content below the window's own status bar. */
	public int getTopMargin() {
		return 0;
	}

	/** Top margin of a page's content drawn under the status bar: the status bar's height. */
	public int getImmersiveTopMargin() {
		return getStatusBarHeight();
	}

	public int getStatusBarHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Height of the bottom tab bar of the novel home (tab mode). */
	public int getBottomBarHeight() {
		return (int) (48 * context.getResources().getDisplayMetrics().density);
	}
}
