package com.tencent.mtt.base.executor;

public class TaskExecutor {
}
