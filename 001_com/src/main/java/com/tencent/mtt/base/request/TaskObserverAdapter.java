package com.tencent.mtt.base.request;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

/** A TaskObserver that ignores every event it does not override. */
public class TaskObserverAdapter implements TaskObserver {
	public void onTaskCreated(Task task) {
	}

	public void onTaskStarted(Task task) {
	}

	public void onTaskProgress(Task task) {
	}

	public void onTaskCompleted(Task task) {
	}

	public void onTaskFailed(Task task) {
	}

	public void onTaskExtEvent(Task task) {
	}
}
