package com.tencent.mtt.base.download;

import com.tencent.mtt.base.request.TaskObserverAdapter;

/** The task observer adapter under the name its callers use. */
public class TaskListener extends TaskObserverAdapter {
}
