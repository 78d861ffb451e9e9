package com.tencent.mtt.browser.setting.multiproc;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * Opens the named preference files that more than one process of the browser reads. A file asked
 * for as multi-process is opened with MODE_MULTI_PROCESS, so each open reloads it from disk when
 * another process has changed it.
 */
public class MultiProcPrefs {

	public static SharedPreferences getSharedPreferences(Context context, String name) {
		return getSharedPreferences(context, name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
		if (context == null) {
			context = AppContext.getContext();
		}
		return context.getSharedPreferences(name, mode);
	}

	/**
	 * multiProcess adds MODE_MULTI_PROCESS; useAppContext opens the file through the application
	 * context, so that the same instance is shared by every caller of the process.
	 */
	public static SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean multiProcess,
			boolean useAppContext) {
		if (context == null || useAppContext && context.getApplicationContext() != null) {
			context = context == null ? AppContext.getContext() : context.getApplicationContext();
		}
		return getSharedPreferences(context, name, multiProcess ? (mode | Context.MODE_MULTI_PROCESS) : mode);
	}

	public static SharedPreferences getMultiProcessSharedPreferences(Context context, String name, int mode,
			boolean multiProcess, boolean useAppContext) {
		return getSharedPreferences(context, name, mode, multiProcess, useAppContext);
	}

	public static SharedPreferences getPreferences(Context context, String name, int mode, boolean multiProcess,
			boolean useAppContext) {
		return getSharedPreferences(context, name, mode, multiProcess, useAppContext);
	}
}
