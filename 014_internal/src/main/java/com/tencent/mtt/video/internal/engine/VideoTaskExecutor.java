/*
 * Runs background tasks on one shared cached thread pool, which reuses idle threads and adds new
 * ones on demand, so a long task never holds up the next.
 */
package com.tencent.mtt.video.internal.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The video part's background thread pool (sniffing, cache work). */
public class VideoTaskExecutor
{
	private static VideoTaskExecutor instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized VideoTaskExecutor getInstance()
	{
		if (instance == null) {
			instance = new VideoTaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task)
	{
		executor.execute(task);
	}
}
