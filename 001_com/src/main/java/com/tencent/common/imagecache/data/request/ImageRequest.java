package com.tencent.common.imagecache.data.request;

/** A request for the image at a URL. */
public class ImageRequest {
	private final String mUrl;

	public ImageRequest(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
