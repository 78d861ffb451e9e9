package com.tencent.mtt.browser.multiwindow.view;

/**
 * Told of what the user does to a row of the simple window list.
 */
public interface MultiWindowSimpleListListener {
	void onSelectItem(MultiWindowSimpleItem item);

	void onDeleteItem(MultiWindowSimpleItem item);

	void onCloseItem(MultiWindowSimpleItem item);
}
