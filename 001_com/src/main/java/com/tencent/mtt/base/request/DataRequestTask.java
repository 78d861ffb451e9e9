package com.tencent.mtt.base.request;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.task.TaskObserver;

/** A DownloadTask under the name its callers use. */
public class DataRequestTask extends DownloadTask {
	public DataRequestTask(String url, TaskObserver observer) {
		super(url, observer);
	}
}
