package com.tencent.mtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

/**
 * The app's work thread. post, postDelayed, postTask and runDelayed queue on one background
 * looper in order; execute and runTask hand the work to the background pool.
 */
public class AppEnv {

	private static AppEnv sInstance;

	public final Looper looper;
	public final Looper workLooper;
	private final Handler handler;

	private AppEnv() {
		HandlerThread thread = new HandlerThread("AppEnv");
		thread.start();
		looper = thread.getLooper();
		workLooper = looper;
		handler = new Handler(looper);
	}

	public static synchronized AppEnv getInstance() {
		if (sInstance == null) {
			sInstance = new AppEnv();
		}
		return sInstance;
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postDelayed(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	public void postTask(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	public void runDelayed(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	public void removeTask(Runnable r) {
		handler.removeCallbacks(r);
	}

	public void execute(Runnable r) {
		BrowserExecutorSupplier.forBackgroundTasks().execute(r);
	}

	/** Hands the work to the background pool after the delay. */
	public void execute(final Runnable r, long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				execute(r);
			}
		}, delay);
	}

	public void runTask(Runnable r) {
		execute(r);
	}
}
