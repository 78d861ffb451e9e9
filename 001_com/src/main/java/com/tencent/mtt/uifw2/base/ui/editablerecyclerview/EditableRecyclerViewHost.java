package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

public interface EditableRecyclerViewHost {
}
