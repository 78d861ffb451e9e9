package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

/** The list an adapter belongs to, as the adapter sees it. */
public interface EditableRecyclerViewHost {
	boolean isEditMode();
}
