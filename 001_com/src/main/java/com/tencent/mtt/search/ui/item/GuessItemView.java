package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** Row of a server suggestion (type 0): a word or a site. */
public class GuessItemView extends SearchItemView {
	public GuessItemView(Context context) {
		super(context);
	}
}
