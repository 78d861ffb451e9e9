package com.tencent.mtt.base.titlebar;

import com.tencent.mtt.base.page.NativePage;

/** A title bar that follows the page shown under it. */
public interface TitleBarListener {
	void onCurrentPageChanged(NativePage currentPage);
}
