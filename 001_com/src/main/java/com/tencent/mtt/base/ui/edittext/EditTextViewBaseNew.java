/*
 * Wraps the platform editor-action callback so IME actions reach one listener of its own type,
 * which gets this field itself rather than a plain TextView.
 */
package com.tencent.mtt.base.ui.edittext;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/** The base of the app's text fields: editor actions (IME "go", "done") go to one listener. */
public class EditTextViewBaseNew extends EditText {
	public interface OnEditorActionListener {
		boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event);
	}

	private OnEditorActionListener editorActionListener;

	public EditTextViewBaseNew(Context context) {
		super(context);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// With no listener set, this returns false, so the action is not marked handled
				// and the platform's default handling runs.
				return editorActionListener != null
						&& editorActionListener.onEditorAction(EditTextViewBaseNew.this, actionId, event);
			}
		});
	}

	public void setEditorActionListener(OnEditorActionListener l) {
		editorActionListener = l;
	}
}
