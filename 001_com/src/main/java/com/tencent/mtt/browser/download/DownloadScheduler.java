package com.tencent.mtt.browser.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;

/**
 * The download manager's helper for video and special urls: names their files, queues video
 * downloads (flag 0x40000) and hands a stream to a player.
 */
public class DownloadScheduler
{
	public static final int FLAG_VIDEO = 0x40000;

	final DownloadManager manager;

	public DownloadScheduler(DownloadManager manager) {
		this.manager = manager;
	}

	/**
	 * The file name for a url: the label when it has an extension, else the name guessed from the
	 * url and mime type, keeping the label as its base when there is one.
	 */
	public String resolveFileName(String label, String url, String pageUrl, int type, String mimeType) {
		if (!TextUtils.isEmpty(label) && label.lastIndexOf('.') > 0)
			return label;
		String guessed = UrlUtils.guessFileName(url, null, mimeType);
		if (TextUtils.isEmpty(label) || TextUtils.isEmpty(guessed))
			return TextUtils.isEmpty(guessed) ? label : guessed;
		int dot = guessed.lastIndexOf('.');
		return dot > 0 ? label + guessed.substring(dot) : label;
	}

	public String fixFileName(String label, String url, String pageUrl, int type, String mimeType) {
		return resolveFileName(label, url, pageUrl, type, mimeType);
	}

	/** Queues the request as a video download. */
	public DownloadTask2 startVideoDownload(DownloadTask request, DownloadManager.TaskCancelCallback callback, boolean hidden) {
		request.flags |= FLAG_VIDEO;
		request.fileName = resolveFileName(request.fileName, request.url, request.webUrl, request.taskType, request.mimeType);
		DownloadTask2 task = manager.buildTaskFromRequest(request);
		if (task == null)
			return null;
		task.setHidden(hidden, false);
		task.setNotificationEnabled(request.needNotification, false);
		DownloadTask2 added = manager.renameAndAddTask(task);
		if (added == null && callback != null)
			callback.onTaskCanceled(-1);
		return added;
	}

	/** Opens the stream (task.name is its url) in a video player. */
	public void playVideo(Activity activity, String title, String referUrl, int type, DownloadTask task, Object extra) {
		if (activity == null || task == null || TextUtils.isEmpty(task.name))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(task.name), "video/*");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra("referer", referUrl);
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			// no player on the device
		}
	}
}
