/*
 * Holds two lists of AppLifecycleListener. Loaders run in insertion order when this Runnable is
 * executed; background tasks are handed by runBackgroundTasks to the background executor as one
 * job. Duplicates, by equals, are ignored in both lists. Null is rejected only for loaders; null
 * background tasks are skipped at run time.
 */
package com.tencent.mtt.boot.browser;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.crash.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BootLoader implements Runnable {
	
	public static interface LoadCallback {
		public void onLoaded(AppLifecycleListener loader);
	}
	
	private LoadCallback listener;
	private List<AppLifecycleListener> loaders = new ArrayList<AppLifecycleListener>();
	
	List<AppLifecycleListener> backgroundTasks = new ArrayList<AppLifecycleListener>();
	
	public void runBackgroundTasks() {
		try {
			BrowserExecutorSupplier.getInstance();
			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {

				@Override
				public void doRun() {
					for (AppLifecycleListener task : backgroundTasks) {
						if (task != null) {
							task.load();
						}
					}
				}

			});
		} catch (OutOfMemoryError e) {
			CrashReporter.getInstance().reportError(e);
		}
	}
	
	public void setListener(LoadCallback listener) {
		this.listener = listener;
	}
	
	public void addBackgroundTask(AppLifecycleListener task) {
		if (!this.backgroundTasks.contains(task)) {
			this.backgroundTasks.add(task);
		}
	}
	
	public void addLoader(AppLifecycleListener listener) {
		if (listener == null) return;
		if (this.loaders.contains(listener)) return;
		this.loaders.add(listener);
	}
	
	@Override
	public void run() {
		for (AppLifecycleListener loader : this.loaders) {
			// Stops at the first check that finds the browser backgrounded; that loader and all
			// later ones never run and get no callback.
			if (BrowserBootManager.getInstance().isBackgrounded()) {
				break;
			}
			// A throwing loader is recorded as a stat event with its class name and error text,
			// and the loop moves on; the callback still fires for it.
			try {
				loader.load();
			} catch (Throwable e) {
				try {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("class", loader.getClass().getSimpleName());
					data.put("throwable", e.toString());
					StatManager.getInstance().recordEvent("LOADER_ERROR", data);
				} catch (Throwable e2) {
					
				}
			}
			if (this.listener != null) {
				this.listener.onLoaded(loader);
			}
		}
	}
}
