package com.tencent.mtt.base.ui.dialog.custom;

public class DownloadDialog {
}
