/*
 * Sends task life-cycle events through the single dispatcher object to a list of TaskObservers.
 * Engine events such as length changes, cancels and prepare-start go to a list of TaskListeners.
 * Each list has its own lock, and every dispatch loops over a copy, so callbacks run with no lock
 * held.
 */
package com.tencent.mtt.browser.download;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the events of stored download tasks to the observers and listeners registered here
 * (the download manager registers itself when it starts).
 */
public class DownloadEventHub
{
	/** Events of the download engine beside the task life-cycle. */
	public interface TaskListener
	{
		DownloadTask2 copyTask(DownloadTask2 task);

		void onTaskLength(DownloadTask2 task, String url, long oldLength, long newLength);

		void onTaskCanceled(String url);

		void showToast(String text, int duration);

		void onTaskPrepareStart(DownloadTask2 task);

		void refreshNotification(DownloadTask2 task);
	}

	private static DownloadEventHub sInstance;
	final List<TaskObserver> observers = new ArrayList<TaskObserver>();
	final List<TaskListener> listeners = new ArrayList<TaskListener>();
	/**
	 * Each event goes to the observers in the order they were added.
	 */
	final TaskObserver dispatcher = new TaskObserver() {
		@Override
		public void onTaskCreated(Task task) {
			for (TaskObserver o : observers())
				o.onTaskCreated(task);
		}

		@Override
		public void onTaskStarted(Task task) {
			for (TaskObserver o : observers())
				o.onTaskStarted(task);
		}

		@Override
		public void onTaskProgress(Task task) {
			for (TaskObserver o : observers())
				o.onTaskProgress(task);
		}

		@Override
		public void onTaskCompleted(Task task) {
			for (TaskObserver o : observers())
				o.onTaskCompleted(task);
		}

		@Override
		public void onTaskFailed(Task task) {
			for (TaskObserver o : observers())
				o.onTaskFailed(task);
		}

		@Override
		public void onTaskExtEvent(Task task) {
			for (TaskObserver o : observers())
				o.onTaskExtEvent(task);
		}
	};

	/**
	 * Created lazily on the first call; the class lock makes concurrent first calls share one
	 * instance.
	 */
	public static synchronized DownloadEventHub getInstance() {
		if (sInstance == null)
			sInstance = new DownloadEventHub();
		return sInstance;
	}

	/**
	 * The copy lets a callback add or remove observers during a dispatch without a
	 * ConcurrentModificationException. Such changes take effect from the next event.
	 */
	List<TaskObserver> observers() {
		synchronized (observers) {
			return new ArrayList<TaskObserver>(observers);
		}
	}

	List<TaskListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<TaskListener>(listeners);
		}
	}

	/** The observer that forwards to every registered one. */
	public TaskObserver getTaskObserver() {
		return dispatcher;
	}

	public void addTaskObserver(TaskObserver observer) {
		synchronized (observers) {
			// Duplicates, judged by equals, are ignored, so an observer added twice still gets
			// each event once.
			if (!observers.contains(observer))
				observers.add(observer);
		}
	}

	public void removeTaskObserver(TaskObserver observer) {
		synchronized (observers) {
			// Removing an observer that is not registered does nothing.
			observers.remove(observer);
		}
	}

	public void addTaskListener(TaskListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void notifyTaskLength(DownloadTask2 task, long oldLength, long newLength) {
		// Each listener also gets the task's url, read from the task at call time, along with the
		// old and new lengths.
		for (TaskListener l : listeners())
			l.onTaskLength(task, task.getTaskUrl(), oldLength, newLength);
	}

	public void notifyTaskCanceled(String url) {
		for (TaskListener l : listeners())
			l.onTaskCanceled(url);
	}

	public void notifyPrepareStart(DownloadTask2 task) {
		for (TaskListener l : listeners())
			l.onTaskPrepareStart(task);
	}
}
