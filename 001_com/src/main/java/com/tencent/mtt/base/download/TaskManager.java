package com.tencent.mtt.base.download;

import com.tencent.mtt.base.task.Task;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a small pool of background threads. A removed task is canceled: it stops at its
 * next step. The other task managers of the app are this class.
 */
public class TaskManager {
	static final int THREADS = 3;
	private static TaskManager sInstance;

	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
	private final ArrayList<Task> running = new ArrayList<Task>();

	public static synchronized TaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new TaskManager();
		}
		return sInstance;
	}

	public void addTask(final Task task) {
		if (task == null) {
			return;
		}
		synchronized (running) {
			running.add(task);
		}
		task.fireTaskCreated();
		executor.execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					synchronized (running) {
						running.remove(task);
					}
				}
			}
		});
	}

	public void execute(Task task) {
		addTask(task);
	}

	/** Runs a plain job on the pool. */
	public void execute(Runnable job) {
		if (job != null) {
			executor.execute(job);
		}
	}

	public void removeTask(Task task) {
		if (task == null) {
			return;
		}
		task.cancel();
		synchronized (running) {
			running.remove(task);
		}
	}

	public int getTaskCount() {
		synchronized (running) {
			return running.size();
		}
	}
}
