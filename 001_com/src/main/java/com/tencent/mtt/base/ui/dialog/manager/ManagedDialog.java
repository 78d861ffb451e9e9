package com.tencent.mtt.base.ui.dialog.manager;

public class ManagedDialog {
}
