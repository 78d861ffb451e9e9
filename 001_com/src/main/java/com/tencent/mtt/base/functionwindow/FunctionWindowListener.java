package com.tencent.mtt.base.functionwindow;

public interface FunctionWindowListener {
}
