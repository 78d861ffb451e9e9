/*
 * Stacks two text views in one vertical layout; callers style and fill them through the public
 * final fields.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/** A title with a smaller line below it. */
public class TwoLineTextView extends QBLinearLayout {
	public final QBTextView titleView;
	public final QBTextView subTitleView;

	public TwoLineTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		titleView = new QBTextView(context);
		subTitleView = new QBTextView(context);
		// The order of adding sets the stacking, so the title sits on top.
		addView(titleView);
		addView(subTitleView);
	}
}
