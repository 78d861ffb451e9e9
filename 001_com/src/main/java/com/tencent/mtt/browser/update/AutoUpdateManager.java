package com.tencent.mtt.browser.update;

import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.downloadprovider.DownloadProvider;

/**
 * The silent full-package download the user allowed for Wi-Fi: it runs hidden, on Wi-Fi only,
 * and is paused again when the server no longer offers the update.
 */
public class AutoUpdateManager {
	private static final AutoUpdateManager instance = new AutoUpdateManager();

	public static AutoUpdateManager getInstance() {
		return instance;
	}

	/** Starts (or resumes) the download of the current response's package. */
	public void start() {
		UpgradeManager um = UpgradeManager.getInstance();
		if (um.upgradeRsp == null || um.upgradeRsp.fullApkUrl == null) {
			return;
		}
		DownloadTask task = UpdateTaskFactory.getInstance().createTask(um.upgradeRsp);
		task.hidden = true;
		task.wifiOnly = true;
		task.autoStart = true;
		DownloadTask2 existing = DownloadProvider.findTask(task.name);
		if (existing == null || existing.getStatus() != 3) {
			DownloadManager.getDefaultInstance().startDownloadTask(task);
		}
	}

	/** Pauses a running download of the package, if there is one. */
	public void stop() {
		UpgradeManager um = UpgradeManager.getInstance();
		if (um.upgradeRsp == null || um.upgradeRsp.fullApkUrl == null) {
			return;
		}
		DownloadTask2 existing = DownloadProvider.findTask(um.upgradeRsp.fullApkUrl);
		if (existing != null && existing.getStatus() != 3) {
			DownloadManager.getDefaultInstance().pauseTask(existing.getTaskId());
		}
	}
}
