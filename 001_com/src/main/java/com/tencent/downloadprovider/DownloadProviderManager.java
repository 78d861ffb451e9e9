package com.tencent.downloadprovider;

import android.content.Context;

import com.tencent.mtt.base.utils.DownloadDbHelper;
import com.tencent.mtt.browser.download.DownloadTask2;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts on the status of stored tasks: 0 queues the transfer on a small thread pool, 10 restarts
 * it from byte 0, 8/9 delete the row (9 with the file), and the pause, cancel and fail states stop
 * a running transfer, which keeps its bytes for a later resume.
 */
public class DownloadProviderManager
{
	public static final int MAX_RUNNING = 3;

	/** Told of every status change of a stored task. */
	public interface TaskCallback
	{
		void onTaskEvent(DownloadTask2 task);
	}

	public static TaskCallback taskCallback;

	private static DownloadProviderManager sInstance;
	private ExecutorService executor;
	private final Set<Integer> queued = new HashSet<Integer>();
	Context context;

	public static synchronized DownloadProviderManager getInstance() {
		if (sInstance == null)
			sInstance = new DownloadProviderManager();
		return sInstance;
	}

	synchronized ExecutorService executor() {
		if (executor == null)
			executor = Executors.newFixedThreadPool(MAX_RUNNING);
		return executor;
	}

	/** Requeues the rows that were waiting or transferring when the app last stopped. */
	public void init(Context context) {
		this.context = context;
		List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
		for (DownloadTask2 task : tasks) {
			byte s = task.getStatus();
			if (s == 0 || s == 1 || s == 2) {
				task.setStatusWithoutNotify((byte) 0);
				enqueue(task);
			}
		}
	}

	/** Stops every transfer; their rows keep the bytes done so far. */
	public void release() {
		ExecutorService old;
		synchronized (this) {
			old = executor;
			executor = null;
		}
		for (DownloadTask2 task : DownloadProvider.getActiveTasks())
			if (task.isStarted())
				task.cancel();
		if (old != null)
			old.shutdownNow();
		synchronized (queued) {
			queued.clear();
		}
	}

	public void onStatusChanged(DownloadTask2 task) {
		byte status = task.getStatus();
		switch (status) {
		case 0:
			DownloadProvider.saveTask(task);
			enqueue(task);
			break;
		case 10:
			task.cancel();
			new File(task.getFileFolderPath(), task.getFileName()).delete();
			task.setStatusWithoutNotify((byte) 0);
			task.resetProgress();
			DownloadProvider.saveTask(task);
			enqueue(task);
			break;
		case 8:
		case 9:
			DownloadProvider.removeTask(task, status == 9);
			if (DownloadDbHelper.listener != null)
				DownloadDbHelper.listener.onTaskDeleted(task);
			break;
		default:
			if (status != 3 && status != 1 && status != 2)
				task.cancel();
			DownloadProvider.saveTask(task);
		}
		if (taskCallback != null)
			taskCallback.onTaskEvent(task);
	}

	void enqueue(final DownloadTask2 task) {
		synchronized (queued) {
			if (!queued.add(task.getTaskId()))
				return;
		}
		executor().execute(new Runnable() {
			@Override
			public void run() {
				boolean running = true;
				try {
					// a task set back to waiting while it ran goes again
					while (running = keepRunning(task)) {
						task.setCanceled(false);
						task.run();
					}
				} finally {
					if (running) {
						synchronized (queued) {
							queued.remove(task.getTaskId());
						}
					}
				}
			}
		});
	}

	private boolean keepRunning(DownloadTask2 task) {
		synchronized (queued) {
			if (task.getStatus() == 0 && !task.isDeleted())
				return true;
			queued.remove(task.getTaskId());
			return false;
		}
	}
}
