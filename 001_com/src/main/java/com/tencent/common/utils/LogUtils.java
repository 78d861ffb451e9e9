package com.tencent.common.utils;

import android.util.Log;

/** Debug log of the app's traces. */
public class LogUtils {

	public static void t(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
