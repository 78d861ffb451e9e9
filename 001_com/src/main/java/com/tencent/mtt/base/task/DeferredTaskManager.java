package com.tencent.mtt.base.task;

public class DeferredTaskManager {
}
