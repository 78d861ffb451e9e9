package com.tencent.mtt.base.fetch;

import com.tencent.mtt.base.download.TaskManager;

/** The task manager under the name its callers use. */
public class FetchTaskManager {
	public static TaskManager getInstance() {
		return TaskManager.getInstance();
	}
}
