package com.tencent.mtt.base.net;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.task.TaskObserver;

/** A DownloadTask under the name its callers use. */
public class BytesDownloadTask extends DownloadTask {
	public BytesDownloadTask(String url, TaskObserver observer) {
		super(url, observer);
	}
}
