package com.tencent.mtt.base.ui.dialog.base;

public class DialogWindowHelper {
}
