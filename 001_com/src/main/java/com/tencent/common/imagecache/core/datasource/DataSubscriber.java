package com.tencent.common.imagecache.core.datasource;

import com.tencent.common.imagecache.core.source.ResultSource;
import com.tencent.common.imagecache.core.source.ResultSubscriber;

/** Receives the end of a DataSource: onNewResult when it succeeded, onFailure when it failed. */
public abstract class DataSubscriber<T> extends ResultSubscriber<T> {

	protected abstract void onNewResult(DataSource<T> dataSource);

	protected abstract void onFailure(DataSource<T> dataSource);

	@Override
	protected final void onResult(ResultSource<T> source) {
		onNewResult((DataSource<T>) source);
	}

	@Override
	protected final void onFailure(ResultSource<T> source) {
		onFailure((DataSource<T>) source);
	}
}
