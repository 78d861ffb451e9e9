package com.tencent.mtt.browser.download.flowctrl;

import android.text.TextUtils;

import com.tencent.common.utils.Md5Utils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;

import java.io.File;

/**
 * The md5 check before a download: what is already known of the file behind a url. The answer
 * comes from the download table: a finished download of the same url whose file is still there
 * gives its md5, name, package and size; anything else answers code -1 (nothing known).
 */
public class FlowControl
{
	/** Told the outcome of checkMd5, on a background thread. */
	public interface Md5Listener
	{
		void onMd5Result(Md5Result result);
	}

	/** What is known of the file: code 0 with data, or -1 with none. */
	public static class Md5Result
	{
		public int code = -1;
		public Md5Data data;
	}

	public static class Md5Data
	{
		public int priority = 1;
		public String description;
		public String packageName;
		public String title;
		public String md5;
		public long downloadedBytes;
		public int status;
		public int flag;
		public String iconUrl;
		public String sourceUrl;
		public String fileName;
		public int finished;
	}

	private static FlowControl sInstance;

	public static synchronized FlowControl getInstance() {
		if (sInstance == null)
			sInstance = new FlowControl();
		return sInstance;
	}

	public void checkMd5(final DownloadTask task, final Md5Listener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Md5Result result = lookUp(task);
				if (listener != null)
					listener.onMd5Result(result);
			}
		}, "download_md5").start();
	}

	Md5Result lookUp(DownloadTask task) {
		Md5Result result = new Md5Result();
		String url = task == null ? null : TextUtils.isEmpty(task.url) ? task.name : task.url;
		DownloadTask2 known = url == null ? null : DownloadProvider.getFinishedTaskByUrl(url);
		if (known == null || !known.isFileExists())
			return result;
		Md5Data data = new Md5Data();
		data.md5 = Md5Utils.getMD5(new File(known.getFileFolderPath(), known.getFileName()));
		data.fileName = known.getFileName();
		data.title = known.getDisplayName();
		data.packageName = known.getPackageName();
		data.iconUrl = known.getIconUrl();
		data.downloadedBytes = known.getDownloadedSize();
		data.status = known.getStatus();
		data.flag = known.getFlags();
		data.finished = 1;
		result.code = 0;
		result.data = data;
		return result;
	}
}
