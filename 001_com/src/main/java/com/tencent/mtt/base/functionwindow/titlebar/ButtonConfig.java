package com.tencent.mtt.base.functionwindow.titlebar;

public class ButtonConfig {
}
