package com.tencent.mtt.browser.update;

import android.text.TextUtils;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.update.model.UpgradeRsp;

import java.io.File;

/**
 * Builds the download of a full update package, and finds one that is already on disk: the
 * finished download of the current response's package whose annotation matches.
 */
public class UpdateTaskFactory {
	private static final UpdateTaskFactory instance = new UpdateTaskFactory();
	private File file;

	public static UpdateTaskFactory getInstance() {
		return instance;
	}

	/** The package's file name: the text after the last "/" of its address. */
	static String fileNameOf(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** A download of the full package, keyed by its address and kept in the apk directory. */
	public DownloadTask createTask(UpgradeRsp rsp) {
		DownloadTask task = new DownloadTask();
		task.url = rsp.fullApkUrl;
		task.name = rsp.fullApkUrl;
		task.fileName = fileNameOf(rsp.fullApkUrl);
		File dir = ConfigUtils2.getApkDir();
		if (dir != null) {
			task.savePath = dir.getAbsolutePath();
		}
		task.totalSize = rsp.fullApkSize;
		task.md5 = rsp.annotation;
		return task;
	}

	/**
	 * True when the current response's package has been downloaded completely (status 3), its
	 * annotation equals the given one and its file is still there; getFile then gives it.
	 */
	public boolean contains(String annotation) {
		file = null;
		UpgradeRsp rsp = UpgradeManager.getInstance().upgradeRsp;
		if (rsp == null || TextUtils.isEmpty(rsp.fullApkUrl) || TextUtils.isEmpty(annotation)) {
			return false;
		}
		DownloadTask2 task = DownloadProvider.findTask(rsp.fullApkUrl);
		if (task == null || task.getStatus() != 3 || !annotation.equals(task.getAnnotation())) {
			return false;
		}
		File f = new File(task.getFileFolderPath(), task.getFileName());
		if (!f.exists()) {
			return false;
		}
		file = f;
		return true;
	}

	public File getFile() {
		return file;
	}
}
