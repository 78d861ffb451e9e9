package com.tencent.mtt.base.ui.file;

public class FileIconView {
}
