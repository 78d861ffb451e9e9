package com.tencent.mtt.base.stat;

public class StatSessionReporter {
}
