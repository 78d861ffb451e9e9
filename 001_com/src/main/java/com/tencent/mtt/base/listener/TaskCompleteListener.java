/*
 * Joins the task observer adapter to the download manager's event listener by giving the
 * listener's cancel, delete, length and prepare-start events empty bodies, so a subclass overrides
 * only the callbacks it needs.
 */
package com.tencent.mtt.base.listener;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.request.TaskObserverAdapter;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;

/** A download-manager listener that only wants to hear of finished tasks (onTaskCompleted). */
public abstract class TaskCompleteListener extends TaskObserverAdapter implements DownloadManager.TaskEventListener {
	public void notifyTaskCanceled(String url) {
	}

	/**
	 * The full name is needed because the imported DownloadTask is the one in the base download
	 * package, not this browser download one.
	 */
	public void notifyTaskDeleted(com.tencent.mtt.browser.download.DownloadTask request) {
	}

	public void notifyTaskLength(DownloadTask2 task, long oldLength, long newLength) {
	}

	public void notifyTaskPrepareStart(DownloadTask2 task) {
	}
}
