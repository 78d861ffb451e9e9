package com.tencent.mtt.base.functionwindow;

import com.tencent.mtt.browser.layer.RootFragment;
import com.tencent.mtt.browser.layer.TabWindowManager;

/**
 * Holds the main activity's root fragment, made when the activity is attached to the boot.
 */
public class RootFragmentHolder {
	private static RootFragmentHolder sInstance;
	private RootFragment rootFragment;

	public static synchronized RootFragmentHolder getInstance() {
		if (sInstance == null) {
			sInstance = new RootFragmentHolder();
		}
		return sInstance;
	}

	public RootFragment getRootFragment() {
		return rootFragment;
	}

	public void setRootFragment(RootFragment fragment) {
		this.rootFragment = fragment;
	}

	/** Hides the menus and pop-ups over the root layout before a function window opens. */
	public void hideAll() {
		if (rootFragment != null) {
			TabWindowManager.getInstance().hideMenus();
		}
	}
}
