package com.tencent.mtt.browser.toolbar.navbar.controller;

import android.view.View;

import com.tencent.mtt.browser.navbar.NavBarLayout;
import com.tencent.mtt.browser.navbar.ToolbarListener;

/**
 * Shows and hides the address bar as the page scrolls: states 1 and 2 show it, 3 and 4 hide it.
 */
public class NavBarController implements ToolbarListener {
	private final NavBarLayout bar;
	private byte state = 1;

	public NavBarController(NavBarLayout bar) {
		this.bar = bar;
	}

	@Override
	public void onStateChange(int nextState, boolean animated, int scrollY) {
		state = (byte) nextState;
		if (nextState == 1 || nextState == 2) {
			bar.setVisibility(View.VISIBLE);
		} else if (nextState == 3 || nextState == 4) {
			bar.setVisibility(View.GONE);
		}
	}

	public byte getState() {
		return state;
	}

	/** The height the bar takes from the page: its own while shown, none while hidden. */
	public int getContentHeight() {
		return state == 3 || state == 4 ? 0 : bar.getHeight();
	}
}
