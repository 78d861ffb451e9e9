package com.tencent.mtt.base.ui.dialog;

import android.content.Context;

import com.tencent.mtt.base.ui.dialog.base.BaseDialog;

/** A waiting dialog whose spinner turns into a result (icon and text). */
public class TipsDialog extends BaseDialog {
	public TipsDialog(Context context) {
		super(context);
	}

	/** Drops the result shown, back to the spinner alone. */
	public void clearContent() {
		setContent(null, "");
	}
}
