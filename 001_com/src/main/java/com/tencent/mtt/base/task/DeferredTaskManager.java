/*
 * Queues tasks until start(). start() runs only once: under the lock it marks the manager started,
 * copies the pending list and clears it, then hands each task to TaskManager in arrival order
 * after releasing the lock. Tasks added later go straight to TaskManager.
 */
package com.tencent.mtt.base.task;

import com.tencent.mtt.base.download.TaskManager;

import java.util.ArrayList;

/** Holds background work until start() (after boot); work added after that runs at once. */
public class DeferredTaskManager {
	private static final DeferredTaskManager sInstance = new DeferredTaskManager();
	private final ArrayList<Task> pending = new ArrayList<Task>();
	private boolean started = false;

	public static DeferredTaskManager getInstance() {
		return sInstance;
	}

	public void addTask(Task task) {
		synchronized (this) {
			if (!started) {
				pending.add(task);
				return;
			}
		}
		TaskManager.getInstance().addTask(task);
	}

	public void start() {
		ArrayList<Task> tasks;
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
			tasks = new ArrayList<Task>(pending);
			pending.clear();
		}
		for (Task t : tasks) {
			TaskManager.getInstance().addTask(t);
		}
	}
}
