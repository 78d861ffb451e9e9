/*
 * Stacks a title above a description in a vertical layout. Both text views are public final fields
 * that callers fill and style.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/** A title and a description beneath it. */
public class DoubleTextView extends QBLinearLayout {
	public final QBTextView titleView;
	public final QBTextView descView;

	public DoubleTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		titleView = new QBTextView(context);
		descView = new QBTextView(context);
		addView(titleView);
		addView(descView);
	}
}
