package com.tencent.mtt.external.novel.base.core;

import com.tencent.mtt.external.novel.base.chapter.ChapterHost;

import java.util.ArrayList;

/**
 * Runs the book-file tasks of the chapter division one at a time in the calling thread (callers
 * are background threads) and tells the queue listeners.
 */
public class TaskScheduler {
	final ChapterHost host;
	private final ArrayList<TaskQueue.QueueListener> listeners = new ArrayList<TaskQueue.QueueListener>();

	public TaskScheduler(ChapterHost host) {
		this.host = host;
	}

	public synchronized void addQueueListener(TaskQueue.QueueListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Runs the task; true when the book's cache file is ready. The callback then gets a type 1
	 * result with the cache file's size.
	 */
	public boolean dispatchTask(ChapterTask task, SaveCallback callback) {
		synchronized (this) {
			task.run();
		}
		boolean ok = task.getStatus() == ChapterTask.STATUS_COMPLETED;
		if (ok && callback != null) {
			SaveResult result = new SaveResult();
			result.type = 1;
			result.length = (int) task.getCacheFile().length();
			callback.onContentSaved(result);
		}
		ArrayList<TaskQueue.QueueListener> copy;
		synchronized (this) {
			copy = new ArrayList<TaskQueue.QueueListener>(listeners);
		}
		for (TaskQueue.QueueListener l : copy) {
			l.onTaskFinished(task, ok);
			l.onQueueEmpty();
		}
		return ok;
	}
}
