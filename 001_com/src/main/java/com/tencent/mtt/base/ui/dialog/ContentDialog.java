package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.view.View;

/** A common dialog whose body is a view of the caller's. */
public class ContentDialog extends AlertDialog {
	public ContentDialog(Context context) {
		super(context, null, null, null);
	}

	@Override
	public void addContent(View view) {
		appendContentView(view);
	}
}
