/*
 * Hosts the history list in an editable recycler view with long-press enabled, backed by a
 * SearchHistoryAdapter that takes its action listener from the panel. History is loaded from the
 * panel's search data when the view is attached and again whenever that data reports it has
 * loaded, and the view listens for those reports only while attached.
 */
package com.tencent.mtt.search.history.view;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.suggest.SuggestManager;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.ViewProvider;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryView extends EditableRecyclerView
    implements SuggestManager.SuggestListener, ViewProvider
{
    private SearchPanel searchManager;
    private SearchHistoryAdapter adapter;

    public SearchHistoryView(Context context, SearchPanel manager)
    {
        super(context, false, false);

        setEditEnabled(true);
        longPressEnabled = true;
        
        searchManager = manager;
        adapter = new SearchHistoryAdapter(this, context, manager);
        // Set before setAdapter so the listener is in place before any row views are created.
        adapter.setListener(searchManager.getActionListener());
        setAdapter(adapter);
    }
    
    private void loadHistory()
    {
        // No limit is requested here; the adapter shows at most ten of the returned items.
        List<SuggestItem> topList = searchManager.getSearchData().getTopItems(Integer.MAX_VALUE);
        if(topList == null)
        {
        	topList = new ArrayList<SuggestItem>();
        }
        
        adapter.setItems(topList);
    }

    @Override
    public void onFailed()
    {
    }

    @Override
    public void onResult(String response)
    {
    }

    @Override
    public void onHistoryLoaded()
    {
        loadHistory();
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    protected void onAttachedToWindow()
    {
        // History is loaded before registering, so entries already present are shown even if no
        // load event follows.
        loadHistory();
        searchManager.getSearchData().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        searchManager.getSearchData().removeListener(this);
        
        super.onDetachedFromWindow();
    }
}
