/*
 * Extends a base text field. One TextWatcher, added in the constructor, passes each change to an
 * optional text listener, an optional event listener (EVENT_TEXT_CHANGED) and the clear-button
 * callback. The editable flag sets focusability and the cursor together. canPerform answers, one
 * action at a time, which popup actions apply now. The keyboard helpers go through
 * InputMethodManager.
 */
package com.tencent.mtt.base.ui.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;

import com.tencent.mtt.browser.popup.EditPopupDialog;

/**
 * The app's text field: it reports text changes and editor actions to its listeners, tells its
 * clear button when there is text, and offers the copy/paste/select popup (EditPopupDialog).
 */
public class MttEditTextViewNew extends EditTextViewBaseNew {
	/** The field's clear button: shown while the field has text. */
	public interface ClearEditTextCallback {
		/**
		 * Called after every text change with true only when the button is switched on and the
		 * text is not empty.
		 */
		void onClearButtonVisible(boolean visible);
	}

	public interface OnTextChangedListener {
		void onTextChanged(CharSequence text);
	}

	public interface EventListener {
		void onEvent(int event);
	}

	/** Event sent on every text change. */
	public static final int EVENT_TEXT_CHANGED = 8;
	/**
	 * The ACTION_ values are separate bits, so masks can combine them. canPerform takes a single
	 * action, and a combined value such as ACTION_COPY | ACTION_PASTE = 3 falls to the default and
	 * gives false.
	 */
	public static final int ACTION_COPY = 1;
	public static final int ACTION_PASTE = 2;
	public static final int ACTION_SELECT = 4;
	public static final int ACTION_CUT = 8;
	public static final int ACTION_SELECT_ALL = 16;
	public static final int ACTION_REMOVE_HTML = 32;

	public boolean autoPopMenu = true;
	/**
	 * When set, copy, cut, select and select-all report as unavailable. Paste is unaffected.
	 */
	public boolean selectDisabled = false;
	private final ClearEditTextCallback clearCallback;
	private OnTextChangedListener textChangedListener;
	private EventListener eventListener;
	/**
	 * Off by default, so the callback hears false until setShowClearButton(true) is called.
	 */
	private boolean showClearButton = false;
	private boolean editable = true;
	private int inputMode = 0;
	private Bundle extraBundle;

	public MttEditTextViewNew(Context context) {
		this(context, null);
	}

	public MttEditTextViewNew(Context context, ClearEditTextCallback callback) {
		super(context);
		// Null when built with the one-argument constructor. The watcher checks it before each
		// call.
		clearCallback = callback;
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Listeners are told in this order: text listener, then event listener, then clear
			// callback.
			public void afterTextChanged(Editable s) {
				if (textChangedListener != null) {
					textChangedListener.onTextChanged(s);
				}
				if (eventListener != null) {
					eventListener.onEvent(EVENT_TEXT_CHANGED);
				}
				if (clearCallback != null) {
					// With the button on, typing "a" gives true; deleting back to empty gives
					// false.
					clearCallback.onClearButtonVisible(showClearButton && s.length() > 0);
				}
			}
		});
	}

	public void setTextChangedListener(OnTextChangedListener l) {
		textChangedListener = l;
	}

	public void setEventListener(EventListener l) {
		eventListener = l;
	}

	public void setSingleLineMode(boolean single) {
		setSingleLine(single);
	}

	public void setShowClearButton(boolean show) {
		showClearButton = show;
	}

	/** Extra values for the input method (created on first use when create is set). */
	public Bundle getExtraBundle(boolean create) {
		if (extraBundle == null && create) {
			// The platform creates the bundle on request and it is kept here. Later calls return
			// it even without create, but a call with create false before any creation returns
			// null.
			extraBundle = getInputExtras(true);
		}
		return extraBundle;
	}

	/** 1 puts the keyboard in URL/search mode, 0 in plain text mode. */
	public void setInputMode(int mode) {
		inputMode = mode;
		// Any mode other than 1 gives plain text with a Done action. Mode 1 gives the URI
		// variation with a Go action.
		setInputType(mode == 1 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI : InputType.TYPE_CLASS_TEXT);
		setImeOptions(mode == 1 ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_DONE);
	}

	public int getInputMode() {
		return inputMode;
	}

	public void setHintText(CharSequence hint) {
		setHint(hint);
	}

	public void setInputText(CharSequence text) {
		setText(text);
	}

	public Editable getInputText() {
		return getText();
	}

	public void moveCursorTo(int position) {
		// Clamped to 0..length: with length 5, position 9 goes to 5 and -2 goes to 0.
		setSelection(Math.max(0, Math.min(position, length())));
	}

	/** Shows the text again (after a skin change). */
	public void refreshInput() {
		invalidate();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		// Focus, touch focus and cursor follow the flag together. isReadOnly is also true while
		// the view is disabled.
		setFocusable(editable);
		setFocusableInTouchMode(editable);
		setCursorVisible(editable);
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isReadOnly() {
		return !editable || !isEnabled();
	}

	/** Whether the popup action (ACTION_*) applies now. */
	public boolean canPerform(int action) {
		boolean hasText = length() > 0;
		switch (action) {
		case ACTION_COPY:
		case ACTION_CUT:
			// Copy and cut need a current selection.
			return hasSelection() && !selectDisabled;
		case ACTION_PASTE:
			// Paste needs only a clip with at least one item. It does not check whether the field
			// is editable.
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = cm == null ? null : cm.getPrimaryClip();
			return clip != null && clip.getItemCount() > 0;
		case ACTION_SELECT:
		case ACTION_SELECT_ALL:
			// Select and select-all need some text.
			return hasText && !selectDisabled;
		default:
			return false;
		}
	}

	/** The copy/paste popup of this field. */
	protected EditPopupDialog createEditPopup(Context context) {
		// A new popup is built on each call, with this field as its target.
		return new EditPopupDialog(context, false, this, null, null);
	}

	public void setCursorPosition(int position) {
		moveCursorTo(position);
	}

	public void setSelectionRange(int start, int end) {
		int n = length();
		// Each end is clamped on its own, so start may stay past end: (8, 2) on length 5 gives (5,
		// 2).
		setSelection(Math.max(0, Math.min(start, n)), Math.max(0, Math.min(end, n)));
	}

	/** Drops the focus and closes the keyboard. */
	public void releaseFocus() {
		// The keyboard is hidden through this view's window token, then the focus is cleared.
		hideSoftInput();
		clearFocus();
	}

	public void hideSoftInput() {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/** Takes the focus and opens the keyboard after the delay (ms). */
	public void showSoftInputDelayed(int delay) {
		// Posted to the view's queue, so it runs after the delay. Focus is requested first so the
		// keyboard opens on this field.
		postDelayed(new Runnable() {
			public void run() {
				requestFocus();
				android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(MttEditTextViewNew.this, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delay);
	}
}
