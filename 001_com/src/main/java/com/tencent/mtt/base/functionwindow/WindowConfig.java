package com.tencent.mtt.base.functionwindow;

public class WindowConfig {
}
