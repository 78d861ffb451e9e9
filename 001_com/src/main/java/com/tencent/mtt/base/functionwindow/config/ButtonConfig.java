package com.tencent.mtt.base.functionwindow.config;

public class ButtonConfig {
}
