package com.tencent.common.imagecache.imagepipeline.listener;

import com.tencent.common.imagecache.imagepipeline.result.ImageResult;

/** Told how an image request ended. areaKey is the request's URL; fromRestore is true when the image came from the cache. */
public interface RequestListener {
	void onImageLoaded(ImageResult result, String areaKey, boolean fromRestore);

	void onImageFailed(String url, Throwable cause);
}
