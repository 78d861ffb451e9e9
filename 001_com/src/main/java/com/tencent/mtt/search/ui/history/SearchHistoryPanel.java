/*
 * Runs the search panel's history page: typed text is debounced through a Handler, then the page
 * swaps the history list for a suggestion list and asks the search data for suggestions. Clearing
 * the text shows the history again. A commit in the input bar goes to the host as a refresh; other
 * mode changes go to the action listener as input-state changes.
 */
package com.tencent.mtt.search.ui.history;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.bar.navbar.input.InputBar;
import com.tencent.mtt.search.history.view.SearchHistoryView;
import com.tencent.mtt.search.suggest2.HotWord;
import com.tencent.mtt.search.ui.SearchBaseView;
import com.tencent.mtt.search.ui.SearchHost;
import com.tencent.mtt.search.ui.suggest.SuggestListView;

/**
 * The first page of the search panel: the search box over the search history (with the entrance
 * bar); while text is typed, the suggestions for it (request type 0) take the history's place.
 */
public class SearchHistoryPanel extends SearchBaseView {
	static final int MSG_QUERY = 100;
	static final int QUERY_DELAY = 300;

	private final SearchHistoryView historyView;
	private SuggestListView suggestView;
	private String query = "";

	public SearchHistoryPanel(Context context, SearchHost host) {
		super(context, host);
		historyView = new SearchHistoryView(context, this);
		addView(historyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	public HotWord getSearchStat() {
		return null;
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public void onShow() {
		if (searchInput != null)
			searchInput.requestInputFocus(true, 350);
	}

	@Override
	public void onHide() {
		if (searchInput != null)
			searchInput.hideSoftInput();
	}

	/** Text typed: suggestions are asked for it (quick typing only asks for the last text). */
	@Override
	public void setQuery(String text) {
		String q = text == null ? "" : text.trim();
		android.os.Handler h = handler();
		h.removeMessages(MSG_QUERY);
		// Each call cancels the pending query, so only text left unchanged for 300 ms is
		// requested; typing "a" then "ab" within 300 ms sends only "ab". Empty text is posted at
		// once, so the history comes back without delay.
		h.sendMessageDelayed(h.obtainMessage(MSG_QUERY, q), TextUtils.isEmpty(q) ? 0 : QUERY_DELAY);
	}

	private android.os.Handler queryHandler;

	private android.os.Handler handler() {
		// Created on first use and bound to the looper of the thread that first calls setQuery.
		if (queryHandler == null)
			queryHandler = new android.os.Handler(this);
		return queryHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_QUERY) {
			// query changes only here, after the delay, so getQuery() returns the last text
			// actually requested.
			query = (String) msg.obj;
			showSuggestions(!TextUtils.isEmpty(query));
			if (!TextUtils.isEmpty(query) && getSearchData() != null)
				getSearchData().requestSuggestions(query, 0);
		}
		return false;
	}

	private void showSuggestions(boolean show) {
		// The suggestion view is built the first time suggestions are shown and reused afterwards.
		if (show && suggestView == null) {
			suggestView = new SuggestListView(context, this, 0);
			addView(suggestView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		historyView.setVisibility(show ? View.GONE : View.VISIBLE);
		if (suggestView != null)
			suggestView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onModeChanged(int mode) {
		if (host == null)
			return;
		if (mode == InputBar.MODE_COMMIT)
			host.onHostRefresh(false, 0L);
		else if (host.getActionListener() != null)
			host.getActionListener().onInputStateChanged(searchInput.getEditView(), mode == InputBar.MODE_EDITING);
	}
}
