package com.tencent.common.imagecache.imagepipeline.memory;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

/** Encoded image bytes held for decoding. */
public class PooledByteBuffer implements Closeable {

	private byte[] mData;
	private final int mSize;

	public PooledByteBuffer(byte[] data, int size) {
		mData = data;
		mSize = size;
	}

	public synchronized int size() {
		return mData == null ? 0 : mSize;
	}

	public synchronized byte[] getData() {
		return mData;
	}

	public synchronized InputStream getStream() {
		return new ByteArrayInputStream(mData == null ? new byte[0] : mData, 0, size());
	}

	@Override
	public synchronized void close() {
		mData = null;
	}
}
