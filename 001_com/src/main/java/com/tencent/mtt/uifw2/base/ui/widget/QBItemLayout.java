package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** An item row of slotted parts (see ItemContainerLayout) with wrap-sized parts and side paddings. */
public class QBItemLayout extends ItemContainerLayout {
	public QBItemLayout(Context context) {
		super(context);
	}

	/** Adds the part, keeping its own layout params when it has them. */
	public void addViewToSlot(View view, int slot) {
		LinearLayout.LayoutParams params = view.getLayoutParams() instanceof LinearLayout.LayoutParams
				? (LinearLayout.LayoutParams) view.getLayoutParams()
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addItemView(view, params, slot);
	}

	public void setItemPaddingLeft(int padding) {
		setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	public void setItemPaddingRight(int padding) {
		setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
	}
}
