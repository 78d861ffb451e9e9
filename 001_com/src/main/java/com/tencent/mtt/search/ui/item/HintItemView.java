package com.tencent.mtt.search.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/** Header or footer line of the local matches (type -104): small grey text, no fill button. */
public class HintItemView extends SearchItemView {
	public HintItemView(Context context) {
		super(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		titleView.setTextColor(Color.rgb(0x88, 0x88, 0x88));
		setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
	}

	@Override
	protected boolean showsFillButton() {
		return false;
	}
}
