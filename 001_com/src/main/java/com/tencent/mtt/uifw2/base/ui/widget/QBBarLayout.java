package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** A bar of sections: 1 on the left, 2 in the centre, 4 on the right. */
public class QBBarLayout extends QBFrameLayout {
	public QBBarLayout(Context context) {
		super(context);
	}

	public void addSection(View view, int position) {
		int gravity = position == 1 ? Gravity.LEFT : position == 4 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				gravity | Gravity.CENTER_VERTICAL));
	}
}
