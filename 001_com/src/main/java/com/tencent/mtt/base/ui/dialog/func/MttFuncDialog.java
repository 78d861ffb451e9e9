package com.tencent.mtt.base.ui.dialog.func;

public class MttFuncDialog {
}
