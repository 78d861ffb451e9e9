package com.tencent.mtt.base.download;

/** Hears how a picture requested from PictureDownloadManager loads. */
public interface PictureCallback {
	void onLoaded(String url, byte[] data);

	void onProgress(String url, int progress);

	void onFailed(String url);
}
