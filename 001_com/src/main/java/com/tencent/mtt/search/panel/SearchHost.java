package com.tencent.mtt.search.panel;

import com.tencent.mtt.search.data.SearchSession;

/** The search panel as its pages and its controller see it: the page stack, search and open. */
public interface SearchHost {
	SearchSession getSession();

	/** Pushes the page of this type (-1 history, else an entrance type), or takes it off the stack. */
	void togglePage(int type);

	void closePage(SearchPage page);

	void search(String text);

	void openUrl(String url, byte from);

	void dismiss(boolean hasAnim, long delay);

	SuggestHost getController();

	void doSearch(String text, byte from);

	SearchPage getCurrentPage();

	boolean isMainMode();
}
