/*
 * Lists search suggestions for the panel's current query and refreshes them when the panel's
 * search data reports a result. Suggestions load on attach and on each SuggestManager callback,
 * and the listener is registered only while attached. Item clicks go to the panel's action
 * listener through SearchResultAdapter.
 */
package com.tencent.mtt.search.ui.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.suggest.SuggestManager;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.ViewProvider;
import com.tencent.mtt.search.ui.content.result.SearchResultAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.util.ArrayList;

public class SuggestListView extends EditableRecyclerView implements
		SuggestManager.SuggestListener, ViewProvider {

	private SearchPanel controller = null;
	/**
	 * Passed to getSuggestions to pick which suggestions to read; the factory passes the page's
	 * entry type.
	 */
	private int type = 0;
	private Context context;
	// 适配器
	private SearchResultAdapter adapter;

	public SuggestListView(Context context, SearchPanel controller, int type) {
		super(context);
		this.context = context;
		this.controller = controller;
		this.type = type;
		setFixedSize(true);
		
		adapter = new SearchResultAdapter(this, context);
		adapter.setItemClickListener(this.controller.getActionListener());
		
		setAdapter(adapter);
	}

	/**
	 * Reads the stored suggestions for whatever query the panel holds now, then scrolls to the top
	 * so a new list starts at its first item.
	 */
	private void loadSuggestions() {
		String query = controller.getQuery();
		ArrayList<SuggestItem> items = controller.getSearchData().getSuggestions(query, type);
		adapter.setItems(items);
		scrollToPosition(0);
	}

	@Override
	public void onResult(String query) {
		// Results for a query the user has since changed are ignored.
		if(TextUtils.equals(controller.getQuery(), query)) {
			loadSuggestions();
		}
	}

	@Override
	public void onFailed() {
		// On failure the list still reloads whatever suggestions the search data holds for the
		// current query.
		loadSuggestions();
	}

	@Override
	public void onHistoryLoaded() {
	}

	@Override
	public View getView() {
		return SuggestListView.this;
	}

	@Override
	protected void onAttachedToWindow() {
		// Loads before registering so the list shows existing data at once.
		loadSuggestions();
		controller.getSearchData().addListener(this);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		controller.getSearchData().removeListener(this);
		super.onDetachedFromWindow();
	}
}
