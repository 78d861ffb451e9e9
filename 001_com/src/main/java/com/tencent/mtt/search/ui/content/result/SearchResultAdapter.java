/*
 * Feeds the search result list with SuggestItem rows. It keeps its own list of items and asks
 * SearchViewHelper for each row's view type, height, width value and item view, then binds each
 * item into a SearchItemView. It is also registered as its own item-select listener, so row taps
 * come back to onItemClick, which hands the tapped view's item to the SearchActionListener.
 * setItemClickListener has to be called before rows are created, because each new row view takes
 * whatever listener is set at that moment.
 */
package com.tencent.mtt.search.ui.content.result;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.resource.search.ids.DimenIds;
import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.ui.SearchActionListener;
import com.tencent.mtt.search.ui.SearchViewHelper;
import com.tencent.mtt.search.ui.item.SearchItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerViewBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;

public class SearchResultAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.OnItemSelectListener {
    /**
     * Created in the constructor and never reassigned. setItems only clears and refills it.
     */
    private ArrayList<SuggestItem> items = null;
    private SearchActionListener itemClickListener;
    private Context context;

    public SearchResultAdapter(EditableRecyclerViewBase recyclerView, Context context) {
        super(recyclerView);

        this.context = context;

        // Registering itself routes list taps through onItemClick below.
        this.setItemSelectListener(this);

        this.items = new ArrayList<SuggestItem>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        EditableViewHolder holder = new EditableViewHolder();
        SearchItemView itemView = SearchViewHelper.createItemView(context, type);
        itemView.setFocusable(false);
        // The listener is copied into the view at creation. A later setItemClickListener call does
        // not reach rows that already exist.
        itemView.setActionListener(this.itemClickListener);
        holder.contentView = itemView;
        holder.setEditable(false);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end get type 0 instead of throwing.
        int type = 0;
        if (items != null && position < items.size()) {
            type = SearchViewHelper.getResultType(items.get(position));
        }
        return type;
    }

    @Override
    public int getItemHeight(int position) {
        int height = 0;
        if (items != null && position < items.size()) {
            height = SearchViewHelper.getItemHeight(items.get(position));
        } else {
            // For out-of-range positions, the helper receives null and decides the fallback height
            // itself.
            height = SearchViewHelper.getItemHeight(null);
        }
        return height;
    }

    @Override
    public int getItemWidth(int position) {
        int width = 0;
        if (items != null && position < items.size()) {
            width = SearchViewHelper.getMaskValue(items.get(position));
        } else {
            // Same fallback as the height: the helper receives null for positions past the end.
            width = SearchViewHelper.getMaskValue(null);
        }
        return width;
    }


    @Override
    public void onItemClick(View view, int i, EditableViewHolder aViewHolder) {
        // Reads the item from the view rather than looking it up by position i. The reported item
        // is the one last bound to that row.
        if (aViewHolder.contentView != null && aViewHolder.contentView instanceof SearchItemView) {
            SearchItemView sv = (SearchItemView) aViewHolder.contentView;
            if (this.itemClickListener != null) {
                itemClickListener.onItemClick(sv.getItem());
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int i) {
        return false;
    }

    @Override
    public void onItemSelected(View view, int i, EditableViewHolder aViewHolder) {

    }

    @Override
    public void onItemFocusChanged(View view, int i, boolean b) {

    }

    public void setItemClickListener(SearchActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int type) {
        if (holder.contentView != null && holder.contentView instanceof SearchItemView) {
            SearchItemView item = (SearchItemView) holder.contentView;

            // Binding is skipped for positions past the end, so such a row keeps its previous
            // item. The base class's onBindViewHolder still runs afterwards in every case.
            if (items != null && position < items.size()) {
                item.setItem(items.get(position));
            }
        }
        super.onBindViewHolder(holder, position, type);
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not shown until setItems is called again. A null argument throws from addAll.
     * notifyDataChanged then refreshes the rows.
     */
    public void setItems(ArrayList<SuggestItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    protected EditableRecyclerViewBase.ItemLayoutParams createItemLayoutParams(int position) {
        EditableRecyclerViewBase.ItemLayoutParams lp = new EditableRecyclerViewBase.ItemLayoutParams();
        // The divider indent matches the items' left margin.
        lp.dividerMarginLeft = ResourceUtils.getDimen(DimenIds.search_item_margin_left);
        return lp;
    }
}
