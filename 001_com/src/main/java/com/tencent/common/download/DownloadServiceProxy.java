package com.tencent.common.download;

import android.content.Context;
import android.os.IBinder;

/**
 * Reaches the download service of the browser process. The download manager sets the service
 * with {@link #setDownloadService}; the calls forward to it and answer false or null while none
 * is set.
 */
public class DownloadServiceProxy {

	/** What the download service offers; the download manager's binder implements it. */
	public interface DownloadService {
		boolean startDownloadTask(String url, String fileName, String title, String referer, String iconUrl, int flags,
				long fileSize, boolean hidden);

		boolean startDownloadTaskWithExtFlag(String url, String fileName, String referer, String folder, String title,
				int flags, long fileSize, boolean hidden, long extFlags);

		DownloadTaskInfo getTaskFromDatabase(String url);

		void excuteFlowCtrlTasks(byte taskTypes);

		void addTaskObserver(DownloadTaskObserver observer);

		void removeTaskObserver(DownloadTaskObserver observer);
	}

	private static DownloadServiceProxy sInstance;
	private DownloadService mService;

	public static synchronized DownloadServiceProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadServiceProxy();
		}
		return sInstance;
	}

	public void setDownloadService(IBinder service) {
		mService = service instanceof DownloadService ? (DownloadService) service : null;
	}

	/** True when the service can take calls. */
	public boolean startService() {
		return mService != null;
	}

	public boolean startDownloadTask(String url, String fileName, String title, String referer, String iconUrl, int flags,
			long fileSize, boolean hidden) {
		return mService != null && mService.startDownloadTask(url, fileName, title, referer, iconUrl, flags, fileSize, hidden);
	}

	public boolean startDownloadTaskWithExtFlag(String url, String fileName, String referer, String folder, String title,
			int flags, long fileSize, boolean hidden, long extFlags) {
		return mService != null
				&& mService.startDownloadTaskWithExtFlag(url, fileName, referer, folder, title, flags, fileSize, hidden, extFlags);
	}

	public DownloadTaskInfo getTaskFromDatabase(String url) {
		return mService == null ? null : mService.getTaskFromDatabase(url);
	}

	public void excuteFlowCtrlTasks(byte taskTypes) {
		if (mService != null) {
			mService.excuteFlowCtrlTasks(taskTypes);
		}
	}

	public void addTaskObserver(DownloadTaskObserver observer) {
		if (mService != null) {
			mService.addTaskObserver(observer);
		}
	}

	public void removeTaskObserver(DownloadTaskObserver observer) {
		if (mService != null) {
			mService.removeTaskObserver(observer);
		}
	}
}
