package com.tencent.mtt.base.net;

import com.tencent.mtt.base.download.TaskManager;

/** The task manager under the name its callers use. */
public class TaskEngine {
	public static TaskManager getInstance() {
		return TaskManager.getInstance();
	}
}
