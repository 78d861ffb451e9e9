/*
 * A text view with alias setters for its colour ids, which pass straight through to the inherited
 * setters. It also has a highlighter that colours every match of a substring in the current text.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** The common text view of the app: a skinned text with a few extra colour setters. */
public class HeadTextView extends QBTextView {
	public HeadTextView(Context context) {
		super(context);
	}

	public HeadTextView(Context context, boolean useSkin) {
		super(context, useSkin);
	}

	public void setSingleLineMode(boolean single) {
		setSingleLine(single);
	}

	public void setTextColorRes(int colorId) {
		setTextColorNormalIds(colorId);
	}

	public void setHeadTextColorId(int colorId) {
		setTextColorNormalIds(colorId);
	}

	public void setSubTextColorId(int colorId) {
		setTextColorNormalIds(colorId);
	}

	public void setColorIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		setTextColorIds(colorId, pressedColorId, disabledColorId, disabledAlpha);
	}

	public void setTextColors(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		setTextColorIds(colorId, pressedColorId, disabledColorId, disabledAlpha);
	}

	/** Colours every occurrence of the part in the current text. */
	public void setHighlightText(String part, int colorId, int pressedColorId) {
		CharSequence text = getText();
		// The empty-part check matters: indexOf with an empty string matches at the same position
		// forever, so an empty part, like a missing text, leaves the view untouched.
		if (part == null || part.length() == 0 || text == null) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		// The colour is looked up once, when this runs, and shared by every span made below.
		int color = skinConfig.getColor(getContext(), colorId);
		String plain = text.toString();
		// Each search restarts after the end of the previous match, so matches never overlap.
		// Highlighting "aa" in "aaaa" colours 0 to 2 and 2 to 4, never 1 to 3.
		for (int i = plain.indexOf(part); i >= 0; i = plain.indexOf(part, i + part.length())) {
			spannable.setSpan(new ForegroundColorSpan(color), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}
}
