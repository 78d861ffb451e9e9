package com.tencent.downloadprovider;

import com.tencent.mtt.browser.download.DownloadTask2;

/** Shortcuts to the download table for callers outside the download engine. */
public class DownloadProviderHelper
{
	public static DownloadTask2 getTask(int id) {
		return DownloadProvider.getTaskById(id);
	}

	public static DownloadTask2 getTaskByUrl(String url) {
		return DownloadProvider.getTaskByUrl(url);
	}

	/** Writes every column of the task to its row. */
	public static void updateTask(DownloadTask2 task) {
		DownloadProvider.saveTask(task);
	}

	/** Stops the transfer of the task; its row keeps the bytes done (status 11). */
	public static void cancelTask(int id) {
		DownloadTask2 task = DownloadProvider.getTaskById(id);
		if (task != null)
			task.setStatus((byte) 11);
	}
}
