package com.tencent.common.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's thread pools: io (files, network), background (general work), db (one thread, so
 * database work runs in order), timeout (long waits that must not hold the others up), and the
 * main thread through the main looper's handler.
 */
public class BrowserExecutorSupplier {

	/** A task for the pools: {@link #run()} calls {@link #doRun()}. */
	public static abstract class BackgroundRunable implements Runnable {
		public abstract void doRun();

		@Override
		public void run() {
			doRun();
		}
	}

	private static BrowserExecutorSupplier sInstance;

	private final ExecutorService ioExecutor = Executors.newFixedThreadPool(4, factory("io"));
	private final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2, factory("background"));
	private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(factory("db"));
	private final ExecutorService timeoutExecutor = Executors.newCachedThreadPool(factory("timeout"));
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Executor mainExecutor = new Executor() {
		@Override
		public void execute(Runnable r) {
			mainHandler.post(r);
		}
	};
	private Looper shortTimeLooper;
	private Looper longTimeLooper;

	private BrowserExecutorSupplier() {
	}

	public static synchronized BrowserExecutorSupplier getInstance() {
		if (sInstance == null) {
			sInstance = new BrowserExecutorSupplier();
		}
		return sInstance;
	}

	private static ThreadFactory factory(final String name) {
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
	}

	public static Executor forIoTasks() {
		return getInstance().ioExecutor;
	}

	public static Executor forBackgroundTasks() {
		return getInstance().backgroundExecutor;
	}

	public static Executor forDbTasks() {
		return getInstance().dbExecutor;
	}

	public static Executor forTimeoutTasks() {
		return getInstance().timeoutExecutor;
	}

	public static Executor forMainThreadTasks() {
		return getInstance().mainExecutor;
	}

	public static void postForIoTasks(BackgroundRunable r) {
		forIoTasks().execute(r);
	}

	public static void postForBackgroundTasks(BackgroundRunable r) {
		forBackgroundTasks().execute(r);
	}

	public static void postForDbTasks(BackgroundRunable r) {
		forDbTasks().execute(r);
	}

	public static void postForTimeoutTasks(BackgroundRunable r) {
		forTimeoutTasks().execute(r);
	}

	public static void postTaskToUIThrerad(BackgroundRunable r) {
		forMainThreadTasks().execute(r);
	}

	/** A shared looper for handlers whose messages finish quickly. */
	public static synchronized Looper getLooperForRunShortTime() {
		BrowserExecutorSupplier s = getInstance();
		if (s.shortTimeLooper == null) {
			s.shortTimeLooper = startLooper("short-time");
		}
		return s.shortTimeLooper;
	}

	/** A shared looper for handlers whose messages may take long. */
	public static synchronized Looper getLooperForRunLongTime() {
		BrowserExecutorSupplier s = getInstance();
		if (s.longTimeLooper == null) {
			s.longTimeLooper = startLooper("long-time");
		}
		return s.longTimeLooper;
	}

	private static Looper startLooper(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return thread.getLooper();
	}
}
