package com.tencent.mtt.common.dao.async;

import com.tencent.common.imagecache.core.datasource.DataSource;

/** A database operation run in the background; subscribers get its result when it is done. */
public class AsyncOperation<T> extends DataSource<T> {
}
