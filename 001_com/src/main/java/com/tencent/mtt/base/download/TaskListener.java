package com.tencent.mtt.base.download;

public interface TaskListener {
}
