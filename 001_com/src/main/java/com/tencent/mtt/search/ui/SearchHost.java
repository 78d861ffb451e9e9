/*
 * Contract for the owner of a search panel: it receives the panel and its enter events, runs
 * queries, opens actions with a type code, and supplies suggestion data and the action listener.
 */
package com.tencent.mtt.search.ui;

import com.tencent.mtt.search.suggest.SuggestManager;

public interface SearchHost {
    void setPanel(SearchPanel panel);
    void onPanelEnter(int mode);
    void onHostQuery(String key);
    void onHostAction(String key, byte type);
    void onHostActionAlt(String key, byte type);
    void onHostRefresh(boolean source, long offset);
    SuggestManager getSearchData();
    SearchPanel getPanel();
    SearchActionListener getActionListener();
    boolean isPanelShown();
    void onSearchBoxClick(SearchPanel panel);
}
