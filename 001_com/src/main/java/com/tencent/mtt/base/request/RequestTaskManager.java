package com.tencent.mtt.base.request;

import com.tencent.mtt.base.download.TaskManager;

/** The task manager under the name its callers use. */
public class RequestTaskManager {
	public static TaskManager getInstance() {
		return TaskManager.getInstance();
	}
}
