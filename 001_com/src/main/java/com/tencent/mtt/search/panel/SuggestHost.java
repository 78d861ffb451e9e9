package com.tencent.mtt.search.panel;

import android.content.Context;

import com.tencent.mtt.search.ui.SearchHost;
import com.tencent.mtt.search.ui.SearchPanel;

/** The controller behind the pages of a search panel: it builds their views and runs their actions. */
public interface SuggestHost extends SearchHost {
	SearchPanel createPanel(Context context, int type);
}
