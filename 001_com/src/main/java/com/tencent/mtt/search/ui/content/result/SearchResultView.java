/*
 * Shows suggestion results for the search panel's current query and keeps them current while the
 * view is on screen. It registers with the panel's search data as a SuggestListener when attached
 * and unregisters when detached. On each relevant callback it reloads the list from getSuggestions
 * for the current query and scrolls back to the first row. Row taps go through the adapter to the
 * panel's action listener.
 */
package com.tencent.mtt.search.ui.content.result;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.suggest.SuggestManager;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.ViewProvider;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.util.ArrayList;

public class SearchResultView extends EditableRecyclerView implements SuggestManager.SuggestListener, ViewProvider {
    private SearchResultAdapter adapter;
    private SearchPanel searchPanel;
    private Context context;

    public SearchResultView(Context context, SearchPanel searchPanel) {
        super(context);

        this.context = context;
        this.searchPanel = searchPanel;

        this.setListMode(true);

        adapter = new SearchResultAdapter(this, context);
        // Set before setAdapter so that every row the adapter creates gets the listener.
        adapter.setItemClickListener(searchPanel.getActionListener());
        this.setAdapter(adapter);

    }

    private void reloadResults() {
        String query = this.searchPanel.getQuery();
        ArrayList<SuggestItem> arr = this.searchPanel.getSearchData().getSuggestions(query, 0);
        adapter.setItems(arr);
        this.scrollToItem(0);
    }

    @Override
    public void onFailed() {
        // A failure still reloads, showing whatever the search data holds for the current query.
        reloadResults();
    }

    @Override
    public void onHistoryLoaded() {

    }

    @Override
    public void onResult(String query) {
        // Results for an earlier query are dropped. For example, after typing "a" then "ab", a
        // late result for "a" does not replace the list.
        if (TextUtils.equals(this.searchPanel.getQuery(), query)) {
            reloadResults();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reloads before registering so the list shows current data at once. Registering then lets
        // later results arrive, and detaching removes the listener so callbacks stop.
        reloadResults();
        this.searchPanel.getSearchData().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.searchPanel.getSearchData().removeListener(this);
        super.onDetachedFromWindow();
    }

}
