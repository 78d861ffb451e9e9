package com.tencent.mtt.base.ui.dialog;

public class TipsDialog {
}
