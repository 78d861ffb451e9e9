/*
 * One row of the history list: the entry shown, its selection and position, and a row height read
 * from the history_item_height dimension at construction.
 */
package com.tencent.mtt.browser.history;

import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

public class HistoryItemHolder {
	public BookmarkItem	entry;
	public int			itemHeight = 0;
	public boolean 		selected = false;
	public int 			index = -1;
	public HistoryItemHolder() {
		itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.history_item_height);
	}
	public String[] urls = null;
}
