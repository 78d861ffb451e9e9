package com.tencent.mtt.video.internal.cache;

import java.util.ArrayList;

/** Stops every running cache task when the video part shuts down. */
class ShutdownRunnable implements Runnable
{
	final CacheTaskManager manager;

	ShutdownRunnable(CacheTaskManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		ArrayList<CacheTask> tasks;
		synchronized (manager.taskMap) {
			tasks = new ArrayList<CacheTask>(manager.taskMap.values());
			manager.taskMap.clear();
		}
		for (CacheTask task : tasks) {
			task.stop();
		}
	}
}
