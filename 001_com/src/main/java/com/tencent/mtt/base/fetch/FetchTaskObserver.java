package com.tencent.mtt.base.fetch;

import com.tencent.mtt.base.request.TaskObserverAdapter;

/** The task observer adapter under the name its callers use. */
public class FetchTaskObserver extends TaskObserverAdapter {
}
