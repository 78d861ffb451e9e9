package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** Row of a tip (types 3 and 4). */
public class TipsItemView extends SearchItemView {
	public TipsItemView(Context context) {
		super(context);
	}
}
