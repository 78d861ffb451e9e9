package com.tencent.mtt.browser.download;

import android.os.Message;

import com.tencent.mtt.base.utils.DownloadStarter;

import java.util.ArrayList;

/**
 * The download manager's notifier: each call becomes a message (by its what code) for the
 * DownloadHandlerBase, which shows the dialog, toast or notification on the main thread.
 */
public class DownloadEventListener
{
	/** A request waiting for the user's answer in a dialog. */
	public static class TaskEventMessage
	{
		public DownloadTask task;
		public DownloadManager.TaskCancelCallback callback;

		public TaskEventMessage(DownloadTask task, DownloadManager.TaskCancelCallback callback) {
			this.task = task;
			this.callback = callback;
		}
	}

	/** A batch of tasks waiting for the user's answer. */
	public static class TaskListMessage
	{
		public ArrayList<DownloadTask2> tasks;
		public DownloadManager.TaskListCallback callback;

		public TaskListMessage(ArrayList<DownloadTask2> tasks, DownloadManager.TaskListCallback callback) {
			this.tasks = tasks;
			this.callback = callback;
		}
	}

	final DownloadManager manager;
	final DownloadHandlerBase handler;
	DownloadTask pendingTask;
	int providerEvents;

	public DownloadEventListener(DownloadManager manager, DownloadHandlerBase handler) {
		this.manager = manager;
		this.handler = handler;
		handler.setManagers(manager, this);
	}

	void send(int what, int arg1, int arg2, Object obj) {
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessage(msg);
	}

	public boolean isDialogShowing() {
		return handler.isDialogShowing();
	}

	public void showDownloadDialog(DownloadTask request) {
		if (request.label == null)
			request.label = request.fileName;
		if (request.name == null)
			request.name = request.url;
		if (request.totalSize == 0)
			request.totalSize = request.fileSize;
		if (request.filePath == null)
			request.filePath = request.mimeType;
		send(1, 0, 0, new TaskEventMessage(request, request.cancelCallback));
	}

	/** A normal file from a page: the same dialog, built from the page's values. */
	public void showDownloadConfirm(String url, String referer, String fileName, long fileSize, String extra) {
		DownloadTask request = new DownloadTask();
		request.url = url;
		request.referer = referer;
		request.fileName = fileName;
		request.fileSize = fileSize;
		request.extraData = extra;
		showDownloadDialog(request);
	}

	/** The "download on mobile data?" dialog; its positive button starts the request. */
	public void showMobileNetworkDialog(DownloadTask request) {
		if (request.totalSize == 0)
			request.totalSize = request.fileSize;
		send(25, 0, 0, request);
	}

	public void showBatchMobileNetworkDialog(ArrayList<DownloadTask2> tasks, DownloadManager.TaskListCallback callback) {
		send(32, 0, 0, new TaskListMessage(tasks, callback));
	}

	/** Not enough space: with switchCard the storage switch dialog, else the external-card one. */
	public void showStorageDialog(DownloadTask request, boolean switchCard) {
		send(26, switchCard ? 0 : 1, 0, request);
	}

	public void showStorageUnavailable() {
		send(6, 0, 0, null);
	}

	public void showTaskRunning(int taskId) {
		send(4, taskId, 0, null);
	}

	public void showTaskExists(int taskId, int flags, String fileName) {
		send(2, taskId, flags, fileName);
	}

	public void showTaskCanceled(int taskId) {
		send(17, taskId, 0, null);
	}

	public void showTaskPaused(DownloadTask2 task) {
		send(5, 0, 0, task);
	}

	public void showTaskStarted(DownloadTask2 task) {
		send(31, 0, 0, task);
	}

	public void showTaskCompleted(DownloadTask2 task) {
		send(11, 0, 0, task);
	}

	public void showFailedTasks(int normalCount, int videoCount, DownloadTask2 task) {
		send(21, normalCount, videoCount, task);
	}

	public void onRequestAdded(DownloadTask request) {
		if (request.showToast)
			send(31, 0, 0, request);
	}

	/** Running tasks show the progress notification; any other state takes it away. */
	public void updateNotification(DownloadTask2 task) {
		if (task == null)
			return;
		byte status = task.getStatus();
		if ((status == DownloadTask2.STATUS_STARTED || status == DownloadTask2.STATUS_DOWNLOADING) && task.shouldShowNotification())
			send(9, 0, 0, task);
		else
			send(10, 0, 0, task);
	}

	public void updateProgress(DownloadTask2 task) {
		if (task != null && task.shouldShowNotification())
			send(9, 0, 0, task);
	}

	public void onTaskUpdated(DownloadTask2 task) {
		updateNotification(task);
	}

	/** The request a storage dialog is about; null when the user cancelled it. */
	public void onTaskChanged(DownloadTask task) {
		DownloadTask previous = pendingTask;
		pendingTask = task;
		if (task == null && previous != null && previous.taskCallback != null)
			previous.taskCallback.onTaskCancelled(previous);
	}

	public DownloadTask getPendingTask() {
		return pendingTask;
	}

	/** Counts the provider's changes of the list (type 1 files, 2 videos). */
	public void onProviderEvent(int type) {
		providerEvents++;
	}

	/** The app offered on the video page finished: open its installer. */
	public static void onReferredDownloadComplete(DownloadTask2 task) {
		DownloadStarter.openFile(task.getFullFilePath());
	}
}
