package com.tencent.mtt.base.ui.dialog.func;

import android.content.Context;

import com.tencent.mtt.base.ui.dialog.base.BaseDialog;

/** A dialog of a function (popup menus and the like) in the app's dialog theme. */
public class MttFuncDialog extends BaseDialog {
	public MttFuncDialog(Context context, int theme) {
		super(context, theme);
	}
}
