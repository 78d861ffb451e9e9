package com.tencent.mtt.base.loader;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.task.TaskObserver;

/** A DownloadTask under the name its callers use. */
public class ResourceLoadTask extends DownloadTask {
	public ResourceLoadTask(String url, TaskObserver observer) {
		super(url, observer);
	}
}
