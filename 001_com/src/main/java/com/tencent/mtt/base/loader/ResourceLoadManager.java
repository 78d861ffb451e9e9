package com.tencent.mtt.base.loader;

import com.tencent.mtt.base.download.TaskManager;

/** The task manager under the name its callers use. */
public class ResourceLoadManager {
	public static TaskManager getInstance() {
		return TaskManager.getInstance();
	}
}
