package com.tencent.mtt.external.plugin.core;

import android.content.Context;
import android.widget.FrameLayout;

/** The strip a page's extension (plug-in) puts its views in, above the page. */
public class ExtensionView extends FrameLayout {
	public ExtensionView(Context context) {
		super(context);
	}
}
