package com.tencent.mtt.browser.hover.data.model;

/**
 * Where a hovering button was left on the screen; -1 when it was never moved.
 */
public class ButtonPosition {
	public int x = -1;
	public int y = -1;

	public ButtonPosition() {
	}

	public ButtonPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
