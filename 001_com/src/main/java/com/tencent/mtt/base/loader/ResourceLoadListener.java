package com.tencent.mtt.base.loader;

import com.tencent.mtt.base.request.TaskObserverAdapter;

/** The task observer adapter under the name its callers use. */
public class ResourceLoadListener extends TaskObserverAdapter {
}
