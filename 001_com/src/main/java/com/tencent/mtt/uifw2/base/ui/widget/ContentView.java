package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** The frame that holds the browser's page content. */
public class ContentView extends QBFrameLayout {
	public ContentView(Context context) {
		super(context);
	}
}
