package com.tencent.common.imagecache.core.source;

/**
 * Receives the end of a ResultSource: onResult when it succeeded, onFailure when it failed.
 */
public abstract class ResultSubscriber<T> {
	protected abstract void onResult(ResultSource<T> source);

	protected abstract void onFailure(ResultSource<T> source);

	void deliver(ResultSource<T> source) {
		if (source.getFailureCause() == null)
			onResult(source);
		else
			onFailure(source);
	}
}
