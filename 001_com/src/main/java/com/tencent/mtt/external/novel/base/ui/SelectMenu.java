/*
 * Builds a horizontal menu of two buttons and, on each show, measures itself and sets frame-layout
 * margins that put it next to a selection rectangle. Both buttons share one click listener, which
 * can read the text stored by the last show.
 */
package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Two buttons over selected text (copy, search), placed above the selection, else below. */
public class SelectMenu extends LinearLayout {
	final TextView first;
	final TextView second;
	String selectedText = "";

	public SelectMenu(Context context, String firstText, int firstId, String secondText, int secondId) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xEE333333);
		// The buttons are added in this order, so the first one sits on the left.
		first = button(context, firstText, firstId);
		second = button(context, secondText, secondId);
	}

	/**
	 * Adds the new button to this layout as well as returning it, so the call order sets the
	 * left-to-right order.
	 */
	private TextView button(Context context, String text, int id) {
		TextView b = new TextView(context);
		b.setId(id);
		b.setText(text);
		b.setTextColor(0xFFFFFFFF);
		b.setPadding(24, 16, 24, 16);
		addView(b);
		return b;
	}

	public void setClickListener(View.OnClickListener listener) {
		first.setOnClickListener(listener);
		second.setOnClickListener(listener);
	}

	/** Keeps the text and places the menu by the selection rc of parent. */
	public void show(ViewGroup parent, Rect rc, String text, boolean below) {
		// A null text is stored as an empty string, so getSelectedText never returns null.
		selectedText = text != null ? text : "";
		// Measured first so that getMeasuredHeight is known when the vertical place is chosen
		// below.
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Math.max(0, rc.left);
		// With a menu height of 80: a selection top of 50 is under 80, so the menu goes to
		// rc.bottom; a top of 300 puts it at 300 - 80 = 220, just above the selection.
		lp.topMargin = below || rc.top < getMeasuredHeight() ? rc.bottom : rc.top - getMeasuredHeight();
		setLayoutParams(lp);
	}

	public String getSelectedText() {
		return selectedText;
	}
}
