package com.tencent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import java.util.List;

/** Process and thread facts: which process this is, whether the caller is on the main thread. */
public class ThreadUtils {

	private static boolean sIsMainProcess = true;
	private static String sProcessName;

	public static void setIsMainProcess(boolean isMain) {
		sIsMainProcess = isMain;
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** True in the app's own main process, whose name is the package name. */
	public static boolean isQQBrowserProcess(Context context) {
		if (context == null) {
			return sIsMainProcess;
		}
		String name = getCurrentProcessName(context);
		return name == null ? sIsMainProcess : name.equals(context.getPackageName());
	}

	public static String getCurrentProcessName(Context context) {
		if (sProcessName == null && context != null) {
			int pid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo info : list) {
					if (info.pid == pid) {
						sProcessName = info.processName;
						break;
					}
				}
			}
			if (sProcessName == null) {
				sProcessName = context.getPackageName();
			}
		}
		return sProcessName;
	}

	/** The process name's part after the colon (the whole name when there is none). */
	public static String getCurrentProcessNameIngoreColon(Context context) {
		String name = getCurrentProcessName(context);
		if (name == null) {
			return null;
		}
		int i = name.indexOf(':');
		return i < 0 ? name : name.substring(i + 1);
	}

	public static String getMainThreadStackTrace() {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
			sb.append(e.toString()).append('\n');
		}
		return sb.toString();
	}
}
