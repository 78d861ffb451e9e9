package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** Row of a vertical's page (type -100). */
public class VerticalPageItemView extends SearchItemView {
	public VerticalPageItemView(Context context) {
		super(context);
	}
}
