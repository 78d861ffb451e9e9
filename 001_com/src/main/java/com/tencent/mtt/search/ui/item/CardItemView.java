package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** History row (items of type 1). */
public class CardItemView extends SearchItemView {
	public CardItemView(Context context) {
		super(context);
	}
}
