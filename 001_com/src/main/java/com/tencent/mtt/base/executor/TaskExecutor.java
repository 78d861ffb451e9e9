package com.tencent.mtt.base.executor;

import com.tencent.mtt.base.download.TaskManager;

/** The task manager under the name its callers use. */
public class TaskExecutor {
	public static TaskManager getInstance() {
		return TaskManager.getInstance();
	}
}
