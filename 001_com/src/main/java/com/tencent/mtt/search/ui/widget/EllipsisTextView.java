/*
 * Single-line text view with resource-defined size and color that cuts overflowing text at the end
 * with an ellipsis.
 */
package com.tencent.mtt.search.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.search.resource.ids.ColorIds;
import com.tencent.mtt.external.search.resource.ids.DimenIds;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class EllipsisTextView extends SimpleImageTextView {

	public EllipsisTextView(Context context) {
		super(context);
		
		final int textSize = ResourceUtils.getDimen(DimenIds.ellipsisTextSize);
		
		setTextSize(textSize);
		setTextColorId(ColorIds.ellipsisTextColor);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

}
