package com.tencent.mtt.base.ui.base;

public class MttEditTextViewNew {
}
