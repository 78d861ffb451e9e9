/*
 * Contract a search page implements so the host can show or hide it, get its view, input box,
 * current query and search stat, and decide touch interception.
 */
package com.tencent.mtt.search.ui;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.search.suggest.SuggestManager;
import com.tencent.mtt.search.suggest2.HotWord;
import com.tencent.mtt.search.ui.input.SearchInputView;

public interface SearchPanel {
    void onShow();
    void onHide();
    View getView();
    HotWord getSearchStat();
    SearchInputView getSearchInput();
    SuggestManager getSearchData();
    SearchActionListener getActionListener();
    String getQuery();
    boolean onInterceptTouch(MotionEvent event);
}
