package com.tencent.common.utils;

/** Measures text at a font size. */
public interface GdiMeasure {
	void setFontSize(int size);

	/** Writes the width and height of the text into size. */
	void getStringWidthHeight(String text, QSize size);
}
