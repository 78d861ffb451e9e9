/*
 * Draws optional underlines after EditText's normal drawing and adds thin wrappers over its
 * colour, text, watcher and length setters. Both line setters call invalidate so the next onDraw
 * uses the new setting.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of the share input: an edit box that can underline its text, either under each
 * line of text (line mode 1) or once under the whole box (line mode 0).
 */
public class EditTextWithLine extends EditText {
	private final Paint linePaint = new Paint();
	private boolean showLine;
	private int lineMode;

	public EditTextWithLine(Context context) {
		this(context, null);
	}

	public EditTextWithLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is one pixel per density unit but never under 1px. Density 0.75 gives 1px and
		// density 3.0 gives 3px.
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		linePaint.setColor(0xFFDDDDDD);
	}

	public void setShowLine(boolean show) {
		showLine = show;
		invalidate();
	}

	public void setLineMode(int mode) {
		lineMode = mode;
		invalidate();
	}

	public void setInputHintColor(int color) {
		setHintTextColor(color);
	}

	public void setInputTextColor(int color) {
		setTextColor(color);
	}

	public Editable getInputText() {
		return getText();
	}

	public void addInputTextWatcher(TextWatcher watcher) {
		addTextChangedListener(watcher);
	}

	public void setInputMaxLength(int max) {
		// Replaces any input filters set earlier.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showLine) {
			return;
		}
		// The canvas is in scrolled content coordinates, so adding scrollX keeps the lines under
		// the visible area.
		float left = getPaddingLeft() + getScrollX();
		float right = getWidth() - getPaddingRight() + getScrollX();
		if (lineMode == 1) {
			int lineHeight = Math.max(1, getLineHeight());
			// Draws as many lines as the text has, or enough to fill the box if that is more.
			// Height 200 with padding 10 and 10 at line height 40 gives 180/40 = 4 lines, but six
			// lines of text give 6.
			int lines = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
			for (int i = 1; i <= lines; i++) {
				float y = getPaddingTop() + i * lineHeight;
				canvas.drawLine(left, y, right, y, linePaint);
			}
		} else {
			// One pixel above the bottom edge, shifted by scrollY so it stays at the visible
			// bottom.
			float y = getHeight() - 1 + getScrollY();
			canvas.drawLine(left, y, right, y, linePaint);
		}
	}
}
