package com.tencent.mtt.search.panel;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.search.data.model.SearchKeyword;
import com.tencent.mtt.search.suggest2.HotWord;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.input.SearchInputView;

/** One page of the search panel's stack: a view of the controller (history or a vertical's page). */
public class SearchPage {
	private final SuggestHost controller;
	private final SearchPanel view;

	public SearchPage(SuggestHost controller, SearchPanel view) {
		this.controller = controller;
		this.view = view;
	}

	public SearchPanel getPanel() {
		return view;
	}

	public View getContentView() {
		return view.getView();
	}

	/** The page became the top of the stack: its view gets the controller's actions. */
	public void onActive() {
		controller.setPanel(view);
		view.onShow();
	}

	public void onInactive() {
		view.onHide();
	}

	public SearchInputView getInputBar() {
		return view.getSearchInput();
	}

	/** A vertical's page adds the vertical's name to each query; the history page adds nothing. */
	public SearchKeyword getKeyword() {
		HotWord entry = view.getSearchStat();
		return entry == null || entry.type == 0 ? null : new SearchKeyword(entry.title);
	}

	/** True when the touch is not on the page's input bar. */
	public boolean isTouchOutside(MotionEvent event) {
		SearchInputView input = getInputBar();
		if (input == null || !input.isShown()) {
			return true;
		}
		Rect r = new Rect();
		input.getGlobalVisibleRect(r);
		return !r.contains((int) event.getRawX(), (int) event.getRawY());
	}
}
