package com.tencent.mtt.search.panel;

import android.content.Context;

import com.tencent.mtt.search.ui.SearchPanel;

import java.util.IdentityHashMap;

/**
 * Gives the search panel the page of a type, built by its controller; a view that the controller
 * hands out again (the history page) keeps its page, so toggling it finds it on the stack.
 */
public class PageFactory {
	private final SearchHost host;
	private final IdentityHashMap<SearchPanel, SearchPage> pages = new IdentityHashMap<SearchPanel, SearchPage>();

	public PageFactory(SearchHost host) {
		this.host = host;
	}

	public SearchPage getPage(Context context, int type) {
		SuggestHost controller = host.getController();
		SearchPanel view = controller == null ? null : controller.createPanel(context, type);
		if (view == null) {
			return null;
		}
		SearchPage page = pages.get(view);
		if (page == null) {
			page = new SearchPage(controller, view);
			pages.put(view, page);
		}
		return page;
	}
}
