package com.tencent.mtt.browser.homepage.view.fastlink;

import android.content.Context;

/**
 * The fast-link area of the home page; while it floats over the page it is moved down to where
 * it would sit in the page.
 */
public class FastLinkView extends FastLinkWorkspaceBase {
	private int topOffset = 0;

	public FastLinkView(Context context) {
		super(context);
	}

	public void setTopOffset(int offset) {
		topOffset = offset;
		setTranslationY(offset);
	}

	public int getTopOffset() {
		return topOffset;
	}
}
