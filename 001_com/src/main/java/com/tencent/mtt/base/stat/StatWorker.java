/*
 * Runs statistics work on one dedicated background thread and ties statistics into the browser
 * lifecycle. A lazily created singleton owns a background-priority HandlerThread whose Handler
 * runs posted tasks one at a time, in posting order. load starts StatManager and BeaconMonitor at
 * once, and gives AppEnv the store load to run with a 5000L delay. shutdown saves StatManager.
 */
package com.tencent.mtt.base.stat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.tencent.mtt.AppEnv;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.external.beacon.BeaconMonitor;

public class StatWorker implements AppLifecycleListener, BrowserLifecycle {
	private static StatWorker instance = null;

	public static StatWorker getInstance() {
		if (instance == null)
			instance = new StatWorker();

		return instance;
	}

	private StatWorker() {
		// The thread has to be started before getLooper is called, because getLooper waits until
		// the thread has created its looper.
		HandlerThread ht = new HandlerThread("statWorker", Process.THREAD_PRIORITY_BACKGROUND);
		ht.start();
		looper = ht.getLooper();
		handler = new Handler(looper);
	}

	private Looper looper = null;
	private Handler handler = null;

	public void post(Runnable r) {
		if (r == null || handler == null) {
			return;
		}

		handler.post(r);
	}

	@Override
	public void load() {
		// delayed boot-time stat work
		AppEnv.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						BrowserBootManager.getInstance().bootState.statLoaded = true;
						StatManager.getInstance().count("N230");

						StatDataStore.getInstance().load();
					}
				}, 5000L
		);

		// These start at once, without waiting for the delayed store load above.
		StatManager.getInstance().start();

		BeaconMonitor.getInstance().start();
	}

	@Override
	public void shutdown() {
		StatManager.getInstance().save();
	}
}
