package com.tencent.common.imagecache.references;

import java.io.Closeable;
import java.io.IOException;

/** Owns a value until closed; closing hands the value to its releaser once. */
public final class CloseableReference<T> implements Closeable {

	private T mValue;
	private final ResourceReleaser<T> mReleaser;

	private CloseableReference(T value, ResourceReleaser<T> releaser) {
		mValue = value;
		mReleaser = releaser;
	}

	public static <T> CloseableReference<T> of(T value, ResourceReleaser<T> releaser) {
		return value == null ? null : new CloseableReference<T>(value, releaser);
	}

	/** A reference whose release closes the value itself. */
	public static <T extends Closeable> CloseableReference<T> of(T value) {
		return of(value, new ResourceReleaser<T>() {
			@Override
			public void release(T v) {
				try {
					v.close();
				} catch (IOException e) {
				}
			}
		});
	}

	public synchronized T get() {
		return mValue;
	}

	public synchronized boolean isValid() {
		return mValue != null;
	}

	@Override
	public void close() {
		T value;
		synchronized (this) {
			value = mValue;
			mValue = null;
		}
		if (value != null && mReleaser != null) {
			mReleaser.release(value);
		}
	}
}
