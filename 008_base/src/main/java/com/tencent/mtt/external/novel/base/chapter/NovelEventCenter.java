package com.tencent.mtt.external.novel.base.chapter;

import java.util.ArrayList;

/** Work the module starts once its first page is ready (registered by the module). */
public class NovelEventCenter {
	private final ArrayList<Runnable> startTasks = new ArrayList<Runnable>();
	private boolean started = false;

	public synchronized void addStartTask(Runnable task) {
		if (started)
			task.run();
		else
			startTasks.add(task);
	}

	/** Runs the registered work; later calls do nothing. */
	public void start() {
		ArrayList<Runnable> tasks;
		synchronized (this) {
			if (started)
				return;
			started = true;
			tasks = new ArrayList<Runnable>(startTasks);
			startTasks.clear();
		}
		for (Runnable r : tasks)
			r.run();
	}
}
