package com.tencent.mtt.base.functionwindow;

/** Another name under which windows implement IFunctionWindow. */
public interface FunctionWindow2 extends IFunctionWindow {
}
