package com.tencent.mtt.base.download;

import com.tencent.mtt.base.task.TaskObserver;

/** A DownloadTask under the name its callers use. */
public class PictureTask extends DownloadTask {
	/** How much of the picture has arrived, in percent (0 while the size is unknown). */
	public int getProgress() {
		return getProgressPercent();
	}

	/** A picture fetch; referer goes out as the Referer header. */
	public PictureTask(String url, TaskObserver observer, boolean connectionClose, String referer) {
		super(url, observer);
		if (referer != null && referer.length() > 0) {
			getMttRequest().addHeader("Referer", referer);
		}
		if (connectionClose) {
			setConnectionClose();
		}
	}
}
