package com.tencent.common.imagecache.references;

/** Frees a resource once its last reference is closed. */
public interface ResourceReleaser<T> {
	void release(T value);
}
