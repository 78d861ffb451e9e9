package com.tencent.mtt.uifw2.base.ui.widget;

/** The width and height of a view. */
public class ViewSize {
	public final int width;
	public final int height;

	public ViewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
