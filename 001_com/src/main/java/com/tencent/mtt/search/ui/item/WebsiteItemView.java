package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** Row of a website (type 5). */
public class WebsiteItemView extends SearchItemView {
	public WebsiteItemView(Context context) {
		super(context);
	}
}
