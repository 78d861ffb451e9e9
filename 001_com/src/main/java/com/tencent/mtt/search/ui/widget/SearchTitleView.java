/*
 * A single-line TextView for card titles, with 15sp dark text cut by an ellipsis at the end and
 * made bold through the paint rather than through a bold typeface.
 */
package com.tencent.mtt.search.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/** The one-line bold title of a search card. */
public class SearchTitleView extends TextView {
	public SearchTitleView(Context context) {
		super(context);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setTextColor(Color.rgb(0x22, 0x22, 0x22));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		getPaint().setFakeBoldText(true);
	}

	public void setTitle(String title) {
		setText(title);
	}
}
