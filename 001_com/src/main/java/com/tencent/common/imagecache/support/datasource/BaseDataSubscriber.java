package com.tencent.common.imagecache.support.datasource;

import com.tencent.common.imagecache.core.datasource.DataSubscriber;

/** The name the novel reader's data layer uses for a DataSubscriber. */
public abstract class BaseDataSubscriber<T> extends DataSubscriber<T> {
}
