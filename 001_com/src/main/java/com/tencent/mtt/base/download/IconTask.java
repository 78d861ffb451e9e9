package com.tencent.mtt.base.download;

import com.tencent.mtt.base.task.TaskObserver;

/** A DownloadTask under the name its callers use. */
public class IconTask extends DownloadTask {
	public IconTask(String url, TaskObserver observer) {
		super(url, observer);
	}
}
