/*
 * Writes each reported error to the log, to a size-capped crash file and to RQDManager, in that
 * order. The other report and out-of-memory methods all route to report. The crash file lives in
 * the app's files directory and is kept near its limit in two places: by append while writing and
 * by load at start-up.
 */
package com.tencent.mtt.browser.crash;

import android.util.Log;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.external.rqd.RQDManager;

import java.io.File;
import java.io.FileWriter;

/**
 * Reports caught errors: each is logged, appended to the crash log in the app's files directory
 * and handed to the crash SDK through RQDManager. Out-of-memory errors also ask for a collection.
 */
public class CrashReporter implements AppLifecycleListener {
	private static final String TAG = "CrashReporter";
	static final String LOG_NAME = "caught_errors.log";
	/**
	 * 256 * 1024 = 262144 bytes.
	 */
	static final long MAX_LOG_SIZE = 256 * 1024;

	private static CrashReporter instance;

	public static synchronized CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	/**
	 * A null error is ignored. A failure inside RQDManager is swallowed, so that step never throws
	 * an error out of report.
	 */
	public void report(Throwable e) {
		if (e == null) {
			return;
		}
		Log.w(TAG, e);
		String trace = StatManager.stackTraceOf(e);
		append(System.currentTimeMillis() + " " + Thread.currentThread().getName() + "\n" + trace);
		try {
			RQDManager.getInstance().handleException(Thread.currentThread(), e, e.toString(), null);
		} catch (Throwable t) {
		}
	}

	public void reportError(Throwable e) {
		report(e);
	}

	public void reportThrowable(Throwable e) {
		report(e);
	}

	public void reportException(Throwable e) {
		report(e);
	}

	public void handleOutOfMemory(Throwable e) {
		report(e);
		System.gc();
	}

	public void onOutOfMemory(Throwable e) {
		handleOutOfMemory(e);
	}

	public void reportOutOfMemory(Throwable e) {
		handleOutOfMemory(e);
	}

	/**
	 * Null before the app context is set; append and load then do nothing.
	 */
	File getLogFile() {
		if (AppContext.getContext() == null) {
			return null;
		}
		return new File(AppContext.getContext().getFilesDir(), LOG_NAME);
	}

	/**
	 * Synchronized so that entries from reports on different threads are not interleaved in the
	 * file.
	 */
	private synchronized void append(String text) {
		File f = getLogFile();
		if (f == null) {
			return;
		}
		FileWriter w = null;
		try {
			// The entry is appended only while the file is under the limit. At 262144 bytes or
			// more, the writer opens without append, the file is cut to empty and it restarts with
			// this entry.
			w = new FileWriter(f, f.length() < MAX_LOG_SIZE);
			w.write(text);
			w.write('\n');
		} catch (Exception ignored) {
		} finally {
			try {
				if (w != null) w.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** Drops a crash log that has grown past its limit. */
	@Override
	public void load() {
		File f = getLogFile();
		// Only a file strictly larger than the limit is removed; one of exactly 262144 bytes stays
		// for append to overwrite.
		if (f != null && f.length() > MAX_LOG_SIZE) {
			f.delete();
		}
	}
}
