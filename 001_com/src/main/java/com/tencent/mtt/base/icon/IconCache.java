package com.tencent.mtt.base.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.request.TaskObserverAdapter;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.DownloadTask2;

/**
 * The icons of downloaded files (kept by ConfigUtils2 next to the thumbnails): saved from a bitmap
 * or fetched from the icon URL a download came with. TaskIconLoader and TaskIconHelper are this
 * class.
 */
public class IconCache {
	public static void saveIcon(Bitmap icon, String fileName, String folder) {
		ConfigUtils2.saveIcon(fileName, folder, icon);
	}

	/** Fetches the icon URL in the background and keeps the picture for the file. */
	public static void saveIconUrl(String url, final String fileName, final String folder) {
		if (url == null || url.length() == 0) {
			return;
		}
		TaskManager.getInstance().addTask(new DownloadTask(url, new TaskObserverAdapter() {
			@Override
			public void onTaskCompleted(Task t) {
				byte[] data = ((DownloadTask) t).getData();
				Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b != null) {
					ConfigUtils2.saveIcon(fileName, folder, b);
				}
			}
		}));
	}

	/** The kept icon of the task's file, else a picture of the file itself, or null. */
	public static Bitmap getIcon(DownloadTask2 task) {
		if (task == null) {
			return null;
		}
		Bitmap b = ConfigUtils2.getIcon(task.getFileName(), task.getFileFolderPath());
		if (b == null) {
			b = ConfigUtils2.getFileThumbnail(task.getFileFolderPath(), task.getFileFolderPath() + "/" + task.getFileName());
		}
		return b;
	}
}
