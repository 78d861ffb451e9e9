package com.tencent.mtt.base.download;

import com.tencent.mtt.base.download.TaskManager;

/** The task manager under the name its callers use. */
public class DownloadTaskManager {
	public static TaskManager getInstance() {
		return TaskManager.getInstance();
	}
}
