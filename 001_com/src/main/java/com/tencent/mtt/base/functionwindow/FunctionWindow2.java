package com.tencent.mtt.base.functionwindow;

public interface FunctionWindow2 {
}
