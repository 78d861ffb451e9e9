package com.tencent.mtt.base.fetch;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.task.TaskObserver;

/** A DownloadTask under the name its callers use. */
public class FetchTask extends DownloadTask {
	public FetchTask(String url, TaskObserver observer) {
		super(url, observer);
	}
}
