package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The bubble that shows a note of a book's text by the place it belongs to. */
public class AnnotationMenu extends TextView {
	public AnnotationMenu(Context context) {
		super(context);
		setBackgroundColor(0xEE333333);
		setTextColor(0xFFFFFFFF);
		setPadding(24, 16, 24, 16);
	}

	/** A click on the bubble goes to listener. */
	public void setMenuListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	/** Shows text below the place rc of parent. */
	public void show(ViewGroup parent, Rect rc, String text) {
		setText(text);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Math.max(0, rc.left);
		lp.topMargin = Math.max(0, rc.bottom);
		setLayoutParams(lp);
	}
}
