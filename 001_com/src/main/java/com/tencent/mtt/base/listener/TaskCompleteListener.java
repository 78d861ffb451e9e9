package com.tencent.mtt.base.listener;

public class TaskCompleteListener {
}
