package com.tencent.mtt.boot.browser;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.mtt.AppContext;

/**
 * One-off flags of this build, kept in BootSettings' first-build flag. On the first start of the
 * build they are the do-once jobs (4: first boot of the build, 131072: upgrade check, 262144:
 * setting migration, 2097152: first WUP round); each job clears its bit when done. Other bits
 * are set by the code that records a state. Changes stay in memory until commit().
 */
public class BrowserFlags {
	static final int LOADED = 1;
	static final int FIRST_BUILD_JOBS = 4 | 131072 | 262144 | 2097152;

	public static boolean isLite = false;
	public static boolean checkboxHidden = false;
	public static boolean enabled = true;
	public static boolean sAnimationDisabled = false;

	private static int flags = -1;

	private static synchronized int load() {
		if (flags == -1) {
			int stored = BootSettings.getInstance().getFirstBuildFlag();
			flags = (stored & LOADED) == 0 ? (LOADED | FIRST_BUILD_JOBS) : stored;
		}
		return flags;
	}

	public static synchronized boolean hasFlag(int flag) {
		return (load() & flag) == flag;
	}

	public static boolean isFlagSet(int flag) {
		return hasFlag(flag);
	}

	public static synchronized void setFlag(int flag) {
		flags = load() | flag;
	}

	public static synchronized void clearFlag(int flag) {
		flags = load() & ~flag;
	}

	/** Writes the flags to the settings. */
	public static synchronized void commit() {
		BootSettings.getInstance().setFirstBuildFlag(load());
	}

	/** A device with little memory, where start animations are left out. */
	public static boolean isLowEndDevice() {
		Context ctx = AppContext.getContext();
		if (ctx == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.isLowRamDevice();
	}
}
