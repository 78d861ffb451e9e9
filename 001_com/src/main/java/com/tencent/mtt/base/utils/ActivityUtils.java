package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Activity and intent helpers (guarding incoming intents, leaving the app) and the date strings of the app. */
public class ActivityUtils {
	private static Intent sSavedIntent;

	/**
	 * Reads the intent's extras once so that a malformed or foreign parcel fails here, not later;
	 * such extras are dropped. Returns false when the extras had to be dropped.
	 */
	public static boolean checkIntent(Intent intent) {
		if (intent == null) {
			return true;
		}
		try {
			intent.getExtras();
			intent.hasExtra("");
			return true;
		} catch (RuntimeException e) {
			intent.replaceExtras((android.os.Bundle) null);
			return false;
		}
	}

	public static void processIntent(Intent intent) {
		checkIntent(intent);
	}

	/** Keeps the intent an activity was started with (after checking it). */
	public static void saveIntent(Intent intent) {
		checkIntent(intent);
		sSavedIntent = intent;
	}

	public static Intent getSavedIntent() {
		return sSavedIntent;
	}

	/** Finishes every activity of the app. */
	public static void exitApp() {
		FunctionWindowManager fwm = FunctionWindowManager.getInstance();
		fwm.closeAllWindows();
		Activity main = fwm.getMainActivity();
		if (main != null) {
			main.finish();
		}
	}

	public static void killProcess() {
		Process.killProcess(Process.myPid());
	}

	public static String formatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	public static String formatTime(long time) {
		return formatTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** The date dayOffset days from today in the pattern. */
	public static String formatDate(long dayOffset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, (int) dayOffset);
		return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
	}

	/** Today as yyyyMMdd. */
	public static String getDateString() {
		return formatDate(0, "yyyyMMdd");
	}

	public static String getCurrentDate() {
		return getDateString();
	}

	public static String getTodayString() {
		return formatDate(0, "yyyy-MM-dd");
	}
}
