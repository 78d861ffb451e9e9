package com.tencent.mtt.base.icon;

public class TaskIconHelper {
}
