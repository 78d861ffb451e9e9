/*
 * Builds the search panel for a panel code. -1 gives the history panel, created on first request
 * and reused for the factory's life, and any other code makes a new SmartBoxPage that receives the
 * code.
 */
package com.tencent.mtt.search.ui;

import android.content.Context;

import com.tencent.mtt.search.ui.history.SearchHistoryPanel;
import com.tencent.mtt.search.ui2.SmartBoxPage;

public class SearchPanelFactory {
    private SearchHost host;
    private SearchPanel cachedView;

    public SearchPanelFactory(SearchHost host) {
        this.host = host;
    }

	
	public SearchPanel createView(Context context, int panel) {
		SearchPanel result = null;
		switch (panel) {
		case -1:
			if (cachedView == null) {
				// The cached panel keeps the context it was first created with.
				cachedView = new SearchHistoryPanel(context, host);
			}
			result = cachedView;
			break;

		default:
			result = new SmartBoxPage(context, host,panel);
			break;
		}
		return result;
	}
}
