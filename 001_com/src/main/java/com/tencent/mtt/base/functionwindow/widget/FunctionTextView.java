package com.tencent.mtt.base.functionwindow.widget;

public class FunctionTextView {
}
