package com.tencent.common.imagecache.imagepipeline.datasource;

import com.tencent.common.imagecache.core.datasource.DataSource;

/** The pending fetch of one image; its handle cancels the fetch. */
public class ImageDataSource extends DataSource<Void> {

	public interface RequestHandle {
		void cancel();
	}

	private final String mUrl;
	private volatile RequestHandle mHandle;

	public ImageDataSource(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setRequestHandle(RequestHandle handle) {
		mHandle = handle;
	}

	public RequestHandle getRequestHandle() {
		return mHandle;
	}
}
