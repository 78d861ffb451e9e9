package com.tencent.mtt.base.functionwindow.toolbar;

public class ButtonConfig {
}
