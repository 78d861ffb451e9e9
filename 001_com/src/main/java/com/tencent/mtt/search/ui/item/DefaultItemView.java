package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** Row of the types that have no view of their own. */
public class DefaultItemView extends SearchItemView {
	public DefaultItemView(Context context) {
		super(context);
	}
}
