package com.tencent.common.imagecache.imagepipeline.image;

import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.references.CloseableReference;

import java.io.Closeable;
import java.io.InputStream;

/** Encoded image bytes with the sample size to decode them at. */
public class EncodedImage implements Closeable {

	private final CloseableReference<PooledByteBuffer> mRef;
	private int mSampleSize = 1;

	public EncodedImage(CloseableReference<PooledByteBuffer> ref) {
		mRef = ref;
	}

	public void setSampleSize(int sampleSize) {
		mSampleSize = Math.max(1, sampleSize);
	}

	public int getSampleSize() {
		return mSampleSize;
	}

	public InputStream getInputStream() {
		PooledByteBuffer buffer = mRef == null ? null : mRef.get();
		return buffer == null ? null : buffer.getStream();
	}

	@Override
	public void close() {
		if (mRef != null) {
			mRef.close();
		}
	}
}
