package com.tencent.mtt.base.ui.edittext;

public interface EditTextViewBaseNew {
}
