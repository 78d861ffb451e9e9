package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/** A bar over the top of a list, shown at a given offset from the list's top. */
public class RecyclerTopBar extends QBFrameLayout {
	public RecyclerTopBar(Context context, boolean useSkin) {
		super(context, useSkin);
	}

	public void setColorIds(int imageId, int colorId) {
		setBackgroundNormalIds(imageId, colorId);
	}

	/** Shows the bar with its top at the offset. */
	public void showAt(int offset) {
		setTranslationY(offset);
		setVisibility(View.VISIBLE);
	}
}
