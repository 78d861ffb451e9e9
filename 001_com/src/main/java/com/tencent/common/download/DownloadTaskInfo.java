package com.tencent.common.download;

/** A download task as the download service reports it to other parts. */
public class DownloadTaskInfo {
	public int mTaskId;
	public String mDownloadUrl;
	/** -1 unknown, 0 waiting, 1 started, 2 downloading, 3 completed, 5 failed, 6 paused. */
	public int mStatus = -1;
	public String mFileFolderPath;
	public String mFileName;
	public long mTotalSize;
	public long mDownloadedSize;

	public String getFileFolderPath() {
		return mFileFolderPath;
	}

	public String getFileName() {
		return mFileName;
	}
}
