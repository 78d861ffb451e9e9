package com.tencent.mtt;

import java.util.HashSet;

/**
 * Process-wide run state of the browser. runState is 1 while a session runs and 0 after a clean
 * exit; exitType records how the last session ended (2: the previous run did not end cleanly).
 */
public class AppState {
	private static final HashSet<Object> locks = new HashSet<Object>();
	private static int runState = 0;
	private static int exitType = 0;

	public static boolean isLocked(Object lock) {
		synchronized (locks) {
			return locks.contains(lock);
		}
	}

	public static void lock(Object lock) {
		synchronized (locks) {
			locks.add(lock);
		}
	}

	public static void unlock(Object lock) {
		synchronized (locks) {
			locks.remove(lock);
		}
	}

	public static int getRunState() {
		return runState;
	}

	public static void setRunState(int state) {
		runState = state;
	}

	public static int getExitType() {
		return exitType;
	}

	public static void setExitType(int type) {
		exitType = type;
	}

	/** Ends the browser process. */
	public static void exitProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
