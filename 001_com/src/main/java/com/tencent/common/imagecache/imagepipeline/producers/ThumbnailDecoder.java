package com.tencent.common.imagecache.imagepipeline.producers;

import com.tencent.common.imagecache.imagepipeline.image.CloseableBitmap;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBufferFactory;
import com.tencent.common.imagecache.imagepipeline.memory.ViewPool;
import com.tencent.common.imagecache.imagepipeline.platform.PlatformDecoder;

/** Makes a width x height thumbnail of an image file; null when the file cannot be decoded. */
public interface ThumbnailDecoder {
	CloseableBitmap decodeThumbnail(String filePath, int width, int height, PooledByteBufferFactory factory, ViewPool bitmapPool,
			PlatformDecoder platformDecoder);
}
