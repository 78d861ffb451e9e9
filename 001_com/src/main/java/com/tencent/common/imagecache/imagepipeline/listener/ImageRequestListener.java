package com.tencent.common.imagecache.imagepipeline.listener;

import com.tencent.common.imagecache.imagepipeline.result.ImageResult;

/** A RequestListener that does nothing; callers override what they need. */
public class ImageRequestListener implements RequestListener {
	@Override
	public void onImageLoaded(ImageResult result, String areaKey, boolean fromRestore) {
	}

	@Override
	public void onImageFailed(String url, Throwable cause) {
	}
}
