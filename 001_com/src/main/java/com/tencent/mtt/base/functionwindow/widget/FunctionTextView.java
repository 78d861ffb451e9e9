package com.tencent.mtt.base.functionwindow.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/** The text view of function-window title bars. */
public class FunctionTextView extends QBTextView {
	public FunctionTextView(Context context) {
		super(context);
	}
}
