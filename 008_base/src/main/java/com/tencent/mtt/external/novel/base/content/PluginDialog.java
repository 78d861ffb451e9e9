/*
 * Builds one AlertDialog in the constructor. Its OK button calls the callback's onConfirm and its
 * Cancel button calls onCancel, each with an empty params array. show and dismiss forward to that
 * dialog, and getDialog lets a caller attach its own cancel or dismiss listeners.
 */
package com.tencent.mtt.external.novel.base.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Asks whether to download a reader plug-in; the answer goes to its callback. */
public class PluginDialog {
	/** The answer: download (onConfirm) or not (onCancel). */
	public interface Callback {
		void onConfirm(Object[] params);

		void onCancel(Object[] params);
	}

	final AlertDialog dialog;

	public PluginDialog(Context context, String message, final Callback callback) {
		// The message is shown as given, and the buttons use the platform's OK and Cancel strings.
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.onConfirm(new Object[0]);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.onCancel(new Object[0]);
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}
