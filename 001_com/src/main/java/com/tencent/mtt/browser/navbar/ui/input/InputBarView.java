/*
 * Builds a horizontal bar of the text box, which takes the spare width, and a go button, then
 * routes the edit text's events. The go button, the keyboard's go, done or search action, and
 * Enter down all commit. Gaining or losing focus switches between editing and idle. The delayed
 * calls post their work to the main thread, where it runs after the given wait.
 */
package com.tencent.mtt.browser.navbar.ui.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.browser.bar.navbar.input.InputBar;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * An input bar: the text box (InputView) and a go button. Text changes go to the edit listener
 * (setQuery); focus changes and the go key or button go to the action listener as InputBar modes.
 * While an input click listener is set, a touch on the read-only box goes to it instead.
 */
public class InputBarView extends QBLinearLayout {
	private final InputView inputView;
	private final TextView goButton;
	/**
	 * Bound to the main looper, so the posted changes to the view run on the UI thread whichever
	 * thread asks for them.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private InputBar.ActionListener barActionListener;
	private InputBar.EditListener editListener;
	private View.OnClickListener inputClickListener;
	/**
	 * A touch on a read-only box goes to inputClickListener only while this is set and a listener
	 * is present.
	 */
	private boolean clickWhenReadOnly;

	public InputBarView(Context context, int style) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inputView = new InputView(context);
		// Width 0 with weight 1 lets the box fill whatever width the go button leaves.
		addView(inputView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		goButton = new TextView(context);
		goButton.setText("Go");
		goButton.setGravity(Gravity.CENTER);
		goButton.setPadding(24, 0, 24, 0);
		addView(goButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyMode(InputBar.MODE_COMMIT);
			}
		});
		final InputView.InputEditText edit = inputView.getEditText();
		edit.setTextChangedListener(new MttEditTextViewNew.OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence text) {
				if (editListener != null)
					editListener.setQuery(text.toString());
			}
		});
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					notifyMode(InputBar.MODE_COMMIT);
					return true;
				}
				return false;
			}
		});
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus means editing and losing it means idle; this also fires when focus
				// is moved by code.
				notifyMode(hasFocus ? InputBar.MODE_EDITING : InputBar.MODE_IDLE);
			}
		});
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While read-only with a click listener, the whole gesture is consumed so the edit
				// text does not take focus, and the listener runs once, on the up.
				if (clickWhenReadOnly && inputClickListener != null && !edit.isEditable()) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						inputClickListener.onClick(InputBarView.this);
					return true;
				}
				return false;
			}
		});
	}

	void notifyMode(int mode) {
		// Modes are dropped when no action listener is set.
		if (barActionListener != null)
			barActionListener.onModeChanged(mode);
	}

	public InputView getInputView() {
		return inputView;
	}

	public InputView getInputBar() {
		return inputView;
	}

	public InputView.InputEditText getEditView() {
		return inputView.getEditText();
	}

	public void setActionListener(InputBar.ActionListener l) {
		barActionListener = l;
	}

	public void setEditListener(InputBar.EditListener l) {
		editListener = l;
	}

	/** While enabled, a touch on the read-only box runs the listener. */
	public void setInputClickListener(boolean enabled, View.OnClickListener l) {
		clickWhenReadOnly = enabled;
		inputClickListener = l;
	}

	/** Sets the text with the cursor at its end. */
	public void setInputText(String text) {
		InputView.InputEditText edit = inputView.getEditText();
		// null is shown as an empty box, and the cursor then goes after the last character.
		edit.setInputText(text == null ? "" : text);
		edit.moveCursor(edit.length());
	}

	/** Makes the box editable (readOnly false) or read-only, after delay ms. */
	public void updateEditState(final boolean readOnly, int delay) {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputView.getEditText().setEditable(!readOnly);
			}
		}, Math.max(0, delay));
	}

	/** Focuses the box after delay ms, showing the keyboard when showKeyboard. */
	public void requestInputFocus(final boolean showKeyboard, int delay) {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputView.InputEditText edit = inputView.getEditText();
				// Editable is read when the post runs, not when it is asked for. An
				// updateEditState(false, d) posted earlier with the same delay runs first, so the
				// focus then lands.
				if (edit.isEditable()) {
					edit.requestInputFocus();
					if (showKeyboard)
						edit.showSoftInput();
				}
			}
		}, Math.max(0, delay));
	}

	public void showSoftInput(boolean force, int delay) {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputView.InputEditText edit = inputView.getEditText();
				// Unlike requestInputFocus, this focuses the box and opens the keyboard whether or
				// not the box is editable.
				edit.requestFocus();
				edit.showSoftInput();
			}
		}, Math.max(0, delay));
	}

	public void hideSoftInput() {
		inputView.getEditText().hideSoftInput();
	}

	public void hideInputMethod() {
		hideSoftInput();
	}
}
