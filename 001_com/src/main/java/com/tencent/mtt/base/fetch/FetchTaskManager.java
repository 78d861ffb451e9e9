package com.tencent.mtt.base.fetch;

public class FetchTaskManager {
}
