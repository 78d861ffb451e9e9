package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

/** Writes SharedPreferences edits in the background (apply), plus small helpers of the same age. */
public class EditorUtils {
	public static void apply(SharedPreferences.Editor editor) {
		if (editor != null) {
			editor.apply();
		}
	}

	public static void applyEditor(SharedPreferences.Editor editor) {
		apply(editor);
	}

	public static void save(SharedPreferences.Editor editor) {
		apply(editor);
	}

	public static void commit(SharedPreferences.Editor editor) {
		apply(editor);
	}

	/** A copy of the event that stays valid after the system recycles the original. */
	public static MotionEvent copyEvent(MotionEvent event) {
		return MotionEvent.obtain(event);
	}

	public static int getLauncherIconSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null ? am.getLauncherLargeIconSize() : (int) (48 * context.getResources().getDisplayMetrics().density);
	}
}
