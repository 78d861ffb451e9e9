package com.tencent.mtt.base.functionwindow.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** The row layout of function-window title bars. */
public class FunctionLinearLayout extends QBLinearLayout {
	public FunctionLinearLayout(Context context) {
		super(context);
	}
}
