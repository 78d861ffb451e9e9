/*
 * Wraps MttClearEditText with its clear button off at the start. The typing in the inner field
 * reaches a single InputBoxListener after each change. Most setters pass straight to
 * getEditText().
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mtt.base.resource.ResourceUtils;

/** A framed text input of dialogs and forms, with its hint, password mode and change listener. */
public class InputBoxView extends MttClearEditText implements InputView {
	/**
	 * Only one listener is held: setting another replaces it, and null stops the reports.
	 */
	private InputBoxListener listener;

	public InputBoxView(Context context) {
		super(context);
		setClearEnabled(false);
		getEditText().addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs after every change, including setInputText, so the listener also hears text set
			// in code.
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					listener.onTextChanged(InputBoxView.this, s.toString());
				}
			}
		});
	}

	public void setInputBoxListener(InputBoxListener l) {
		listener = l;
	}

	public String getInputText() {
		return getEditText().getText().toString();
	}

	public void setInputText(String text) {
		getEditText().setText(text);
		// Puts the caret after the new text. Null text skips the selection step.
		if (text != null) {
			getEditText().setSelection(text.length());
		}
	}

	public void setInputTextSize(int px) {
		// The size is in raw pixels, with no density scaling.
		getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setInputTextColor(int color) {
		getEditText().setTextColor(color);
	}

	public void setHint(int resId) {
		getEditText().setHint(ResourceUtils.getString(resId));
	}

	public void setHintColor(int color) {
		getEditText().setHintTextColor(color);
	}

	public void setHintTextColor(int color) {
		setHintColor(color);
	}

	public void setHintTextSize(float px) {
		// A TextView draws its hint at its text size, so these methods set the input size. The
		// float is truncated: 15.7 becomes 15.
		setInputTextSize((int) px);
	}

	public void setHintTextSize(int px) {
		setInputTextSize(px);
	}

	public void setGravity(int gravity) {
		getEditText().setGravity(gravity);
	}

	public void setInputPadding(int left, int top, int right, int bottom) {
		getEditText().setPadding(left, top, right, bottom);
	}

	public void setSingleLineInput(boolean single) {
		getEditText().setSingleLine(single);
	}

	public void setPasswordMode() {
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void setEditEnabled(boolean enabled) {
		// When not editable, the field takes no focus and shows no cursor.
		getEditText().setEditable(enabled);
	}

	public void setClearButtonEnabled(boolean enabled) {
		// True lets the button appear while there is text. False hides it at once and keeps it
		// hidden.
		setClearEnabled(enabled);
	}

	/** The frame's background resources (normal and focused). */
	public void setBackgroundIds(int normalId, int focusedId) {
		setBackgroundNormalIds(normalId, focusedId);
	}

	public void setBackgroundStyle(int normalId, int focusedId) {
		setBackgroundIds(normalId, focusedId);
	}

	public void requestInputFocus() {
		getEditText().requestFocus();
	}

	public void showSoftInput() {
		// A null service skips the request. The field should hold focus for the keyboard to attach
		// to it.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(getEditText(), InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
