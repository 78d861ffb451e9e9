package com.tencent.common.utils;

/** A width and a height. */
public class QSize {
	public int mWidth;
	public int mHeight;

	public QSize() {
	}

	public QSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
