/*
 * Lays out a transparent edit text that takes the spare width and a small button after it, which
 * stays gone until setSecondaryAction shows it. Every finished edit forwards the whole text to the
 * text listener. The action listener is only stored here and handed out through getActionListener
 * for others to call.
 */
package com.tencent.mtt.browser.navbar.ui.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The text box of an input bar: the edit text and an optional secondary button after it. Text
 * changes go to the text listener; the edit text's events to the action listener's owner.
 */
public class InputView extends QBLinearLayout {
	public interface ActionListener {
		void onInputEvent(int eventType);
	}

	public interface TextListener {
		void onTextChanged(String text);
	}

	/** The box's edit text, with the focus and cursor calls of the search bar. */
	public static class InputEditText extends MttEditTextViewNew {
		public InputEditText(Context context) {
			super(context);
		}

		/**
		 * Makes the box editable before focusing it, so even a read-only box gets the focus.
		 */
		public void requestInputFocus() {
			setEditable(true);
			requestFocus();
		}

		public void moveCursor(int position) {
			moveCursorTo(position);
		}

		public void clearInput() {
			setText("");
		}

		public void showSoftInput() {
			// SHOW_IMPLICIT asks for the keyboard without forcing it; when the input service is
			// missing, nothing happens.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}

		public void hideSoftInput() {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	private final InputEditText editText;
	private final TextView secondaryButton;
	private TextListener textListener;
	private ActionListener actionListener;

	public InputView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		editText = new InputEditText(context);
		// Colour 0 is fully transparent, so the bar's own background shows through.
		editText.setBackgroundColor(0);
		addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		secondaryButton = new TextView(context);
		secondaryButton.setText("\u00d7");
		secondaryButton.setGravity(Gravity.CENTER);
		// Gone by default, so it takes no width until shown.
		secondaryButton.setVisibility(View.GONE);
		addView(secondaryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Sent after the edit is applied, with the full current text rather than the changed
			// range.
			public void afterTextChanged(Editable s) {
				if (textListener != null)
					textListener.onTextChanged(s.toString());
			}
		});
	}

	public InputEditText getEditText() {
		return editText;
	}

	public InputEditText getEditView() {
		return editText;
	}

	public void setTextListener(TextListener l) {
		textListener = l;
	}

	public void setActionListener(ActionListener l) {
		actionListener = l;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setEditable(boolean editable) {
		editText.setEditable(editable);
	}

	/** A button after the text (shown when iconVisible) that runs the listener. */
	public void setSecondaryAction(boolean iconVisible, View.OnClickListener listener) {
		secondaryButton.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
		// The listener is set even while the button is hidden, and null removes it.
		secondaryButton.setOnClickListener(listener);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}
}
