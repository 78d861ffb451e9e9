/*
 * Stand-in for the crash-reporting SDK: the SDK, its native signal handler and its report server
 * are not rebuilt. It catches uncaught Java exceptions (then hands them on to the handler that was
 * there before), asks the callback for extra text and data, and writes each report as a text file
 * in <files>/crash_reports. Caught exceptions can be reported the same way. Native crashes are not
 * caught: initNativeCrashReport only records that they were asked for. Nothing is uploaded.
 */
package com.tencent.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
	private static Context appContext;
	private static CrashHandleCallback callback;
	private static String deviceId = "";
	private static String crashId = "";
	private static boolean nativeEnabled;
	private static final Map<String, String> userData = new LinkedHashMap<String, String>();
	private static final List<String> debugLog = new ArrayList<String>();

	public static synchronized void initCrashReport(Context context, CrashHandleCallback handler, boolean isMainProcess) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		callback = handler;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					writeReport(t, e, null, null, 0);
				} catch (Throwable ignored) {
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}

	public static synchronized void initNativeCrashReport(Context context, boolean enabled) {
		nativeEnabled = enabled;
	}

	/** Writes a report for a caught exception; false before initCrashReport. */
	public static boolean handleCatchedException(Thread t, Throwable e, String msg, byte[] extraData) {
		return writeReport(t, e, msg, extraData, 1) != null;
	}

	public static synchronized void setDeviceId(String id) {
		deviceId = id == null ? "" : id;
	}

	public static synchronized void setCrashId(String id) {
		crashId = id == null ? "" : id;
	}

	public static synchronized void putUserData(String key, String value) {
		userData.put(key, value);
	}

	/** A debug line kept for the next report (the last 100). */
	public static synchronized void log(String tag, String message) {
		debugLog.add(tag + ": " + message);
		if (debugLog.size() > 100) {
			debugLog.remove(0);
		}
	}

	/** The folder the reports are written to. */
	public static File getReportDir(Context context) {
		return new File(context.getFilesDir(), "crash_reports");
	}

	static synchronized File writeReport(Thread t, Throwable e, String msg, byte[] extraData, int crashType) {
		if (appContext == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		String threadName = t == null ? "" : t.getName();
		String reason = String.valueOf(e);
		StringWriter trace = new StringWriter();
		if (e != null) {
			e.printStackTrace(new PrintWriter(trace));
		}
		String extraMsg = null;
		if (callback != null) {
			callback.onCrashHandleStart(false);
			extraMsg = callback.getCrashExtraMessage(false, appContext.getPackageName(), threadName, trace.toString(), 0, now);
			byte[] data = callback.getCrashExtraData(false, appContext.getPackageName(), threadName, reason, 0, now);
			if (extraData == null) {
				extraData = data;
			}
			if (!callback.onCrashSaving(false, reason, trace.toString(), threadName, crashType, now, msg, extraMsg, "")) {
				callback.onCrashHandleEnd(false);
				return null;
			}
		}
		File dir = getReportDir(appContext);
		dir.mkdirs();
		File file = new File(dir, "crash_" + now + ".txt");
		FileWriter w = null;
		try {
			w = new FileWriter(file);
			w.write("time=" + now + "\ndevice=" + deviceId + "\ncrashId=" + crashId + "\ntype=" + crashType
					+ "\nthread=" + threadName + "\nmessage=" + msg + "\nextra=" + extraMsg + "\nextraData="
					+ (extraData == null ? 0 : extraData.length) + " bytes\nuserData=" + userData + "\n");
			for (String line : debugLog) {
				w.write("log " + line + "\n");
			}
			w.write(trace.toString());
		} catch (IOException ex) {
			file = null;
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException ignored) {
				}
			}
		}
		if (callback != null) {
			callback.onCrashHandleEnd(false);
		}
		return file;
	}
}
