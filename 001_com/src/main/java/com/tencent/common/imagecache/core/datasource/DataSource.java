package com.tencent.common.imagecache.core.datasource;

import com.tencent.common.imagecache.core.source.ResultSource;

/** A result that arrives later, read by DataSubscribers (a ResultSource under the data-layer's names). */
public class DataSource<T> extends ResultSource<T> {

	public DataSource<T> subscribe(DataSubscriber<T> subscriber) {
		super.subscribe(subscriber);
		return this;
	}
}
