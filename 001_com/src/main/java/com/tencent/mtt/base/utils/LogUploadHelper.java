package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;

import java.io.File;

/**
 * The debug log of the app: whether it is kept (a saved setting) and a dialog that shows where it
 * is and lets the user turn it on or off.
 */
public class LogUploadHelper {
	static final String PREFS = "log_upload";
	private static boolean sEnabled = false;

	/** Reads the saved on/off setting (at boot). */
	public static void reloadSavedConfig() {
		sEnabled = prefs().getBoolean("enabled", false);
	}

	public static boolean isEnabled() {
		return sEnabled;
	}

	static void setEnabled(boolean enabled) {
		sEnabled = enabled;
		prefs().edit().putBoolean("enabled", enabled).apply();
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static File getLogFile() {
		return new File(AppContext.getContext().getFilesDir(), "debug.log");
	}

	/** A dialog with the log's place: OK (button 100) turns logging on or off. */
	public static void showLogDialog() {
		Activity a = FunctionWindowManager.getInstance().getCurrentActivity();
		if (a == null) {
			return;
		}
		DialogBuilder b = new DialogBuilder();
		b.setMessage(getLogFile().getAbsolutePath());
		b.setPositiveButton(a.getString(android.R.string.ok));
		b.setNegativeButton(a.getString(android.R.string.cancel));
		b.setButtonClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (v.getId() == 100) {
					setEnabled(!sEnabled);
				}
			}
		});
		AlertDialog d = b.create(a);
		d.show();
	}
}
