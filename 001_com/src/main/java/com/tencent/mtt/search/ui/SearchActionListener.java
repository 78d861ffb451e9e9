/*
 * Callbacks a search panel fires for item clicks and long presses, vertical and hot-word items,
 * query submission and updates, panel entry and input state changes; SearchActionHandler
 * implements them by forwarding to a SearchHost.
 */
package com.tencent.mtt.search.ui;

import android.view.View;

import com.tencent.mtt.search.network.MTT.SmartBox_VerticalPageItem;
import com.tencent.mtt.search.suggest.SuggestItem;

public interface SearchActionListener {

    void onItemClick(SuggestItem item);

    void onVerticalItemClick(SmartBox_VerticalPageItem pageItem);

    void onItemLongClick(SuggestItem item);

    void onWordSubmit(String query);

    void onWordSelected(String query);

    void onInputChanged(String query);

    void onEnter(int mode);

    void onQuerySubmit(String query);

    void onQueryUpdated(String query, boolean byInput);

    void onInputStateChanged(View editView, boolean editing);

    void onHotWordClick(SmartBox_VerticalPageItem item);
}
