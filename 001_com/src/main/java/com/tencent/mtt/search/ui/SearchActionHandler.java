/*
 * Turns user actions in the search panel into calls on the SearchHost and into statistics reports.
 * Clicks on suggestion items are dispatched by the runtime type of the item's data. Each one opens
 * a URL or runs a query through the host with a numeric source code, and is then reported through
 * reportItemStat, which fills the fields of reportClick. Input events adjust the panel's search
 * input view and its soft keyboard.
 */
package com.tencent.mtt.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCollection;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCommon;
import com.tencent.mtt.search.network.MTT.SmartBox_DataMoreInfo;
import com.tencent.mtt.search.network.MTT.SmartBox_DataSuggestWord;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalPageItem;
import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.suggest2.HotWord;
import com.tencent.mtt.search.suggest.local.LocalSuggestItem;

import java.util.HashMap;

public class SearchActionHandler implements SearchActionListener {
    private SearchHost host;
    private Context context;

    public SearchActionHandler(Context context, SearchHost host) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void onEnter(int mode) {
        // The entry mode is reported before the host is told the panel was entered.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "enter");
        map.put("entry", mode + "");
        StatManager.getInstance().statWithExtra("v_search", map, null);
        host.onPanelEnter(mode);
    }

    /**
     * Sends one click event. Entry is the panel's search stat type, or 0 when there is none, and
     * r_word is the panel's current query. recommend is added as target only when non-empty, and
     * value travels as the extra string.
     */
    public void reportClick(int data_type, int jump_type, String value, String recommend) {
        HotWord stat = host.getPanel().getSearchStat();

        HashMap<String, String> map = new HashMap<>();

        map.put("action", "click");
        map.put("entry", (stat == null ? 0 : stat.type) + "");
        map.put("c_type", data_type + "");
        map.put("u_type", jump_type + "");
        if (!TextUtils.isEmpty(recommend)) {
            map.put("target", recommend);
        }
        map.put("r_word", host.getPanel().getQuery());
        StatManager.getInstance().statWithExtra("v_search", map, value);
    }

    @Override
    public void onItemClick(SuggestItem item) {
        // Links open through onHostAction, and suggested words of type 1 also open directly while
        // other words become a new query. History search entries re-run their search, and other
        // history entries open their URL. Every click with data is reported, including collection
        // data, which has no action here.
        Object o = item.data;
        if (o != null) {
            if (o instanceof SmartBox_DataMoreInfo) {
                host.onHostAction(((SmartBox_DataMoreInfo) o).url, (byte) 21);
            } else if (o instanceof SmartBox_DataCommon) {
                // History is written only when the incognito setting is off.
                if (!AppSettings.getInstance().getBoolean2("key_incongnito", false))
                    HistoryManager.getOrCreateInstance().insertItem(new HistoryItem((SmartBox_DataCommon) o));
                host.onHostAction(((SmartBox_DataCommon) o).url, (byte) 21);
                StatManager.getInstance().statEvent("BPZD01");
            } else if (o instanceof SmartBox_DataCollection) {

            } else if (o instanceof SmartBox_DataSuggestWord) {
                if (((SmartBox_DataSuggestWord) o).type == 1) {
                    host.onHostAction(((SmartBox_DataSuggestWord) o).word, (byte) 4);
                } else {
                    host.onHostQuery(((SmartBox_DataSuggestWord) o).word);

                }
            } else if (o instanceof HistoryItem) {
                HistoryItem item1 = (HistoryItem) o;
                if (!item1.isSearchEntry()) {
                    host.onHostAction(item1.url, (byte) 14);
                } else {
                    host.onHostQuery(item1.getDisplayName());

                }
            } else if (o instanceof LocalSuggestItem) {
                // Local suggestions launch their own intent through the handler's context.
                context.startActivity(((LocalSuggestItem) o).intent);
            }
            reportItemStat(o);
        }
    }

    @Override
    public void onVerticalItemClick(SmartBox_VerticalPageItem item) {
        // A URL takes precedence; the keyword path goes through onHostActionAlt, and a null item
        // or one with neither value does nothing.
        if (item != null && !TextUtils.isEmpty(item.url)) {
            host.onHostAction(item.url, (byte) 14);
        } else if (item != null && !TextUtils.isEmpty(item.keyword)) {
            host.onHostActionAlt(item.keyword, (byte) 14);
        }
    }

    /**
     * Chooses the jump type by data: 1 for common results, 3 for history links, 5 for history
     * searches and 4 for suggested words. The title or word ends up in the target field, and a
     * link or type 1 word in the extra value. Other data types report zeros and nulls.
     */
    public void reportItemStat(Object o) {
        int jump_type = 0;
        int data_type = 0;
        String recommendWord = null;
        String actionKey = null;

        if (o instanceof SmartBox_DataCommon) {
            actionKey = ((SmartBox_DataCommon) o).title;
            data_type = ((SmartBox_DataCommon) o).type;
            jump_type = 1;
        } else if (o instanceof HistoryItem) {
            HistoryItem item1 = (HistoryItem) o;
            actionKey = item1.getTitle();
            if (!item1.isSearchEntry()) {
                recommendWord = item1.url;
                jump_type = 3;
            } else jump_type = 5;
        } else if (o instanceof SmartBox_DataSuggestWord) {
            data_type = ((SmartBox_DataSuggestWord) o).type;
            if (((SmartBox_DataSuggestWord) o).type == 1) {
                recommendWord = ((SmartBox_DataSuggestWord) o).word;
                jump_type = 4;
            } else {
                actionKey = ((SmartBox_DataSuggestWord) o).word;
                jump_type = 4;
            }
        }
        reportClick(data_type, jump_type, recommendWord, actionKey);
    }

    @Override
    public void onItemLongClick(SuggestItem item) {
        // A long press fills the input box with history or suggested words instead of searching. A
        // common result opens its extension URL when one is set, otherwise its own URL.
        Object o = item.data;
        if (o != null) {
            if (o instanceof HistoryItem) {
                if (host.getPanel() != null && host.getPanel().getSearchInput() != null)
                    host.getPanel().getSearchInput().setInputText(((HistoryItem) o).getDisplayName());
            } else if (o instanceof SmartBox_DataCommon) {
                if (!AppSettings.getInstance().getBoolean2("key_incongnito", false))
                    HistoryManager.getOrCreateInstance().insertItem(new HistoryItem((SmartBox_DataCommon) o));
                String value = ((SmartBox_DataCommon) o).url;
                if (((SmartBox_DataCommon) o).extInfo != null && !TextUtils.isEmpty(((SmartBox_DataCommon) o).extInfo.url)) {
                    value = ((SmartBox_DataCommon) o).extInfo.url;
                }
                host.onHostAction(value, (byte) 21);
                StatManager.getInstance().statEvent("BPZD02");
                reportItemStat(o);
            } else if (o instanceof SmartBox_DataCollection) {

            } else if (o instanceof SmartBox_DataSuggestWord) {
                SmartBox_DataSuggestWord data = (SmartBox_DataSuggestWord) o;
                String key = data.word;
                host.getPanel().getSearchInput().setInputText(key);
            } else if (o instanceof LocalSuggestItem) {
                context.startActivity(((LocalSuggestItem) o).intent);
            }
        }
    }

    @Override
    public void onWordSubmit(String query) {
        StatManager.getInstance().statEvent("BBNE2");
        host.onHostAction(query, (byte) 4);
    }

    @Override
    public void onWordSelected(String query) {
        host.onHostAction(query, (byte) 4);
    }

    @Override
    public void onQueryUpdated(String query, boolean byInput) {
        // Typed queries go to onHostQuery and others open as action type 4; afterwards, a nonzero
        // search stat type reports a click with jump type 6.
        if (byInput) {
            host.onHostQuery(query);
        } else {
            host.onHostAction(query, (byte) 4);
        }
        HotWord stat = host.getPanel().getSearchStat();

        if (stat != null && stat.type != 0) {
            reportClick(0, 6, null, null);
        }
    }

    @Override
    public void onQuerySubmit(String query) {
        StatManager.getInstance().statEvent("BBNE2");
        host.onHostAction(query, (byte) 4);
    }

    /** Editing shows the keyboard; leaving the box hides it. */
    @Override
    public void onInputStateChanged(View editView, boolean editing) {
        if (host.getPanel() != null && host.getPanel().getSearchInput() != null) {
            if (editing)
                host.getPanel().getSearchInput().showSoftInput(false, 0);
            else
                host.getPanel().getSearchInput().hideSoftInput();
        }
    }

    @Override
    public void onHotWordClick(SmartBox_VerticalPageItem item) {
        onVerticalItemClick(item);
    }

    @Override
    public void onInputChanged(String s) {
        // Switches the input to editing, focuses it and moves the cursor to position s.length(); s
        // is dereferenced, so callers pass a non-null string.
        if (host.getPanel() != null && host.getPanel().getSearchInput() != null) {
            host.getPanel().getSearchInput().updateEditState(false, 0);
            host.getPanel().getSearchInput().getInputBar().getEditText().requestInputFocus();
            host.getPanel().getSearchInput().getInputBar().getEditText().moveCursor(s.length());
        }
    }
}
