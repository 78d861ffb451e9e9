package com.tencent.mtt.browser.push.tips.richtext;

/** A run of text (tag t) with "size", "color" (AARRGGBB hex) and "ul" (underline) attributes. */
public class RichText extends RichNode {
	/** The text size in pixels when the run names none. */
	public static final int DEFAULT_SIZE = 28;
}
