package com.tencent.mtt.base.functionwindow.params;

public class ButtonConfig {
}
