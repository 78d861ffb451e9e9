package com.tencent.mtt.base.ui.dialog.common;

public class QBDialogBase {
}
