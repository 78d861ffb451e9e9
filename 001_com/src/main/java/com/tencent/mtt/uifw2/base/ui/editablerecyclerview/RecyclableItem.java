package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

/** A view inside a list row that frees what it holds when the row is recycled. */
public interface RecyclableItem {
	void onRecycled();
}
