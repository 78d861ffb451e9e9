package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

public class EditableItemHolder {
}
