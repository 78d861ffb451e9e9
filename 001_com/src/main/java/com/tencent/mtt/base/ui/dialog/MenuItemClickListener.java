package com.tencent.mtt.base.ui.dialog;

/** Hears which row of a MenuDialog was tapped. */
public interface MenuItemClickListener {
	void onItemClick(int index);
}
