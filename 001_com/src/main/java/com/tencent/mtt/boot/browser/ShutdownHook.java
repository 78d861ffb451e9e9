/*
 * Calls shutdown on registered lifecycle tasks in registration order, ignoring nulls and
 * duplicates and swallowing each task's Throwable so the rest still run.
 */
package com.tencent.mtt.boot.browser;

import java.util.ArrayList;
import java.util.List;

public class ShutdownHook implements Runnable {
	
	private List<BrowserLifecycle> tasks = new ArrayList<BrowserLifecycle>();
	
	public void register(BrowserLifecycle task) {
		if (task == null) return;
		if (this.tasks.contains(task)) return;
		this.tasks.add(task);
	}
	
	@Override
	public void run() {
		for (BrowserLifecycle task : this.tasks) {
			try {
				if (task != null) {
					task.shutdown();
				}
			} catch (Throwable e) {
				
			}
		}
	}
}
