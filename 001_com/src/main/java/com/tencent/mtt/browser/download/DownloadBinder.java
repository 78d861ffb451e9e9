/*
 * Lets an outside caller start downloads, look up stored tasks, run flow-control tasks and observe
 * download events. Both start methods lead into start, which fills a DownloadTask request for
 * DownloadManager's default instance. Outside observers are wrapped so that engine Task events
 * reach them as DownloadTaskInfo values. The observers map ties each outside observer to its
 * wrapper, so removal unregisters the same object that was added.
 */
package com.tencent.mtt.browser.download;

import android.os.Binder;
import android.os.RemoteException;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.flowctrl.FlowCtrlScheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * The download service the sdk service and DownloadServiceProxy hand out: it starts downloads
 * through the download manager and passes task events to outside observers.
 */
public class DownloadBinder extends Binder implements DownloadServiceProxy.DownloadService
{
	/**
	 * Guarded by its own lock, since binder calls can arrive on several threads at once.
	 */
	final Map<DownloadTaskObserver, TaskObserver> observers = new HashMap<DownloadTaskObserver, TaskObserver>();

	/**
	 * Holds the seven values read from the task at call time. Later changes to the task do not
	 * show in it.
	 */
	static DownloadTaskInfo toInfo(DownloadTask2 task) {
		DownloadTaskInfo info = new DownloadTaskInfo();
		info.mTaskId = task.getTaskId();
		info.mDownloadUrl = task.getTaskUrl();
		info.mStatus = task.getStatus();
		info.mFileFolderPath = task.getFileFolderPath();
		info.mFileName = task.getFileName();
		info.mTotalSize = task.getTotalSize();
		info.mDownloadedSize = task.getDownloadedSize();
		return info;
	}

	@Override
	public boolean startDownloadTask(String url, String fileName, String title, String referer, String iconUrl,
			int flags, long fileSize, boolean hidden) {
		// Passes no folder and no extra flags. startDownloadTaskWithExtFlag below passes no icon
		// instead.
		return start(url, fileName, referer, null, title, iconUrl, flags, fileSize, hidden, 0L);
	}

	@Override
	public boolean startDownloadTaskWithExtFlag(String url, String fileName, String referer, String folder, String title,
			int flags, long fileSize, boolean hidden, long extFlags) {
		return start(url, fileName, referer, folder, title, null, flags, fileSize, hidden, extFlags);
	}

	boolean start(String url, String fileName, String referer, String folder, String title, String iconUrl, int flags,
			long fileSize, boolean hidden, long extFlags) {
		DownloadTask request = new DownloadTask();
		request.url = url;
		request.fileName = fileName;
		request.referer = referer;
		request.fileFolder = folder;
		request.displayName = title;
		request.iconUrl = iconUrl;
		request.flags = flags;
		request.fileSize = fileSize;
		// Only the low 32 bits survive the cast: 0x100000001L becomes 1.
		request.extFlags = (int) extFlags;
		request.showUi = false;
		request.needNetworkConfirm = false;
		DownloadTask2 task = DownloadManager.getDefaultInstance().startDownloadTask(request);
		// False means the manager made no task. The display name and hidden state are set only on
		// a task it returned.
		if (task == null)
			return false;
		if (title != null)
			task.setDisplayName(title, true);
		task.setHidden(hidden, true);
		return true;
	}

	@Override
	public DownloadTaskInfo getTaskFromDatabase(String url) {
		DownloadTask2 task = DownloadProvider.getTaskByUrl(url);
		return task == null ? null : toInfo(task);
	}

	@Override
	public void excuteFlowCtrlTasks(byte taskTypes) {
		// Runs each set bit of taskTypes as its own type, lowest first. For 5 (binary 101) it runs
		// type 1, skips 2, runs 4, and stops at 8 because 8 > 5.
		for (byte type = 1; type != 0 && type <= taskTypes; type <<= 1)
			if ((taskTypes & type) != 0)
				FlowCtrlScheduler.getInstance().executeTasks(type);
	}

	@Override
	public void addTaskObserver(final DownloadTaskObserver observer) {
		TaskObserver forward = new TaskObserver() {
			@Override
			public void onTaskCreated(Task task) {
				// Each event makes a fresh DownloadTaskInfo. A RemoteException from the outside
				// observer is dropped so it never reaches the manager that raised the event.
				try {
					observer.onTaskCreated(toInfo((DownloadTask2) task));
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onTaskStarted(Task task) {
				try {
					observer.onTaskStarted(toInfo((DownloadTask2) task));
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onTaskProgress(Task task) {
				try {
					observer.onTaskProgress(toInfo((DownloadTask2) task));
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onTaskCompleted(Task task) {
				try {
					observer.onTaskCompleted(toInfo((DownloadTask2) task));
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onTaskFailed(Task task) {
				try {
					observer.onTaskFailed(toInfo((DownloadTask2) task));
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onTaskExtEvent(Task task) {
				try {
					observer.onTaskExtEvent(toInfo((DownloadTask2) task));
				} catch (RemoteException e) {
				}
			}
		};
		synchronized (observers) {
			observers.put(observer, forward);
		}
		// The manager holds the wrapper, not the outside observer, so removeTaskObserver needs the
		// map entry to find it.
		DownloadManager.getDefaultInstance().addObserver(forward);
	}

	@Override
	public void removeTaskObserver(DownloadTaskObserver observer) {
		TaskObserver forward;
		synchronized (observers) {
			forward = observers.remove(observer);
		}
		// An observer never added, or already removed, finds no wrapper, and nothing is
		// unregistered. The manager call is made outside the lock.
		if (forward != null)
			DownloadManager.getDefaultInstance().removeObserver(forward);
	}
}
