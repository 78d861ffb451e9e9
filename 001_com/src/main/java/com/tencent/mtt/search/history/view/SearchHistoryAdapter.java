/*
 * Backs the search history list: row 0 is always a shortcut bar, the last row is a clear-history
 * button when history exists, and the rows between show up to ten entries of items, with row p
 * showing items[p-1]. Row type, height, mask value and divider are each chosen from these same
 * position rules, so a layout change must be made in all of them together. Long-press deletes one
 * entry through a popup menu, and the clear button deletes all entries after a confirmation
 * dialog. Both delete from the panel's search data and from items before notifying the list.
 * Clicks on entries go to the SearchActionListener and are reported to StatManager.
 */
package com.tencent.mtt.search.history.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.popup.CenterPopMenu2;
import com.tencent.mtt.external.res.values.ids.DimenIds;
import com.tencent.mtt.external.res.values.ids.IntIds;
import com.tencent.mtt.external.res.values.ids.StringIds;
import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.ui.SearchActionListener;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.SearchViewHelper;
import com.tencent.mtt.search.ui.item.SearchItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryAdapter extends EditableRecyclerAdapter
    implements EditableRecyclerAdapter.ItemListener
{
    /**
     * Panel that gives access to the search data, for deletes and clears, and to the search input,
     * for the soft keyboard.
     */
    SearchPanel historyManager;
    private Context context;
    /**
     * Full history list, which may be longer than the ten rows shown; the entry at index 9 is the
     * last visible one.
     */
    ArrayList<SuggestItem> items = null;
    /**
     * Handed to each shortcut bar and item view when it is created, so it must be set before rows
     * are created to reach them.
     */
    private SearchActionListener listener;

    public SearchHistoryAdapter(EditableRecyclerView recyclerView, Context context, SearchPanel panel)
    {
        super(recyclerView);
        this.context = context;
        this.historyManager = panel;
        // The adapter handles its own item callbacks: clicks, check changes and long clicks.
        setItemListener(this);
        items = new ArrayList<SuggestItem>();
    }

    // shortcut bar + at most 10 history items + clear button; only the shortcut bar when empty
    @Override
    public int getItemCount()
    {
        // For example, 15 items give 10 + 2 = 12 rows with the clear button at position 11, and 3
        // items give 5 rows.
        return (items != null && items.size() > 0) ? (Math.min(items.size(), 10) + 2) : 1;
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        EditableViewHolder holder = new EditableViewHolder();

        View container = null;

        // -101: shortcut bar, -102: clear button
        if(viewType == -101)
        {
            container = new SearchShortcutBar(context, listener);
            // The shortcut bar and clear button are marked not editable, unlike history rows.
            holder.setEditable(false);
        }
        else if(viewType == -102)
        {
            container = createClearButton();
            holder.setEditable(false);
        }
        else
        {
            // For history rows, viewType is the value SearchViewHelper.getResultType returned for
            // the row's item.
            SearchItemView sv = SearchViewHelper.createItemView(context, viewType);
            container = sv;
            sv.setActionListener(listener);
            sv.setFocusable(false);
            holder.setEditable(true);
        }

        holder.contentView = container;

        return holder;
    }
    
	@Override
	protected void onItemLongPressed(float x, float y, final int position) {	    
		// Pops up at the touch point with a single entry that removes the pressed row.
		final CenterPopMenu2 menu = new CenterPopMenu2(context);
		Point p = new Point();
		p.x = (int) x;
		p.y = (int) y;
		menu.setAnchor(p);

	    menu.addTextItem(800, new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	SearchHistoryAdapter.this.removeItemAt(position);
	        menu.dismiss();
	      }
	    });
	    
	    // Dismissing the menu, whether or not a removal happened, restores the state of the row at
	    // that position.
	    menu.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog) {
				SearchHistoryAdapter.this.restoreItemState(position);
			}
		});
	    
	    menu.show();
	    super.onItemLongPressed(x, y, position);
	}

    @Override
    public void onItemCheckChanged(View v, int pos, boolean bSelected)
    {
    }

    @Override
    public void onItemClick(View v, int position, EditableViewHolder holder)
    {
        // Only history rows react here; the shortcut bar and clear button handle their own clicks.
        if(holder.contentView != null && holder.contentView instanceof SearchItemView)
        {
            SearchItemView sm = (SearchItemView)holder.contentView;
            if(listener != null)
            {
                SuggestItem item = sm.getItem();
                listener.onItemClick(item);
                // Nothing is forwarded or reported when no listener is set.
                reportHistoryClick(item);
            }
        }
    }
    
    public void reportHistoryClick(SuggestItem item)
    {
        // item must be non-null, since its data is read directly; entries whose data is not a
        // HistoryItem are not reported.
        if(item.data instanceof HistoryItem)
        {
        	StatManager.getInstance().recordAction("BPLS01");
            HistoryItem historyItem = (HistoryItem)item.data;
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "his-click");
            params.put("target", historyItem.getDisplayName());
            
            
            // u_type is 5 for search entries, 7 for other entries that have a value, and 3 for the
            // rest.
            if(historyItem.isSearchEntry() == false)
            {
                if(historyItem.hasValue() == true)
                {
                    params.put("u_type", "7");
                }
                else
                {
                    params.put("u_type", "3");
                }
            }
            else
            {
                params.put("u_type", "5");
            }
            
            StatManager.getInstance().recordEvent("v_search", params, historyItem.statFlag);
        }
    }

    @Override
    public boolean onItemLongClick(View v, int pos)
    {
        return false;
    }

    @Override
    public int getItemHeight(int position)
    {
        if(position == 0)
        {
            return ResourceUtils.getDimension(DimenIds.shortcut_bar_height);
        }
        else if(position == getItemCount() - 1)
        {
            return ResourceUtils.getDimensionPixelSize(DimenIds.clear_button_height);
        }
        else
        {
            // Falling back to a null item keeps a height defined for positions past the end of
            // items.
            return (items != null && position - 1 < items.size()) ? SearchViewHelper
                    .getItemHeight(items.get(position - 1))
                    : SearchViewHelper.getItemHeight(null);
        }
    }

    @Override
    public void onItemViewClick(View v, int pos, EditableViewHolder holder)
    {
    }

    @Override
    public int getItemViewType(int position)
    {
        if(position == 0)
        {
            return -101;
        }
        else if(position == getItemCount() - 1)
        {
            return -102;
        }
        else
        {
            return (items != null && position - 1 < items.size()) ? SearchViewHelper
                    .getResultType(items.get(position - 1))
                    : SearchViewHelper.getResultType(null);
        }
    }

    @Override
    public int getItemMaskValue(int position)
    {
        if(position == 0)
        {
            // The shortcut bar and clear button share the same fixed mask value.
            return 2147483543;
        }
        else if(position == getItemCount() - 1)
        {
            return 2147483543;
        }
        else
        {
            return (items != null && position - 1 < items.size()) ? SearchViewHelper
                    .getMaskValue(items.get(position - 1)) : SearchViewHelper.getMaskValue(null);
        }
    }

    public View createClearButton()
    {
        SimpleImageTextView tv = new SimpleImageTextView(context);
        tv.setTextGravity(Gravity.CENTER);
        tv.setTextColorIds(StringIds.clear_button_text_color, 0, 0, 255);
        tv.setTextSize(ResourceUtils.getDimension(DimenIds.clear_button_text_size));
        tv.setText(ResourceUtils.getString(IntIds.clear_history_text));

        // The clear button opens the confirmation dialog rather than clearing at once.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                showClearDialog();
            }

        });

        return tv;
    }

    @Override
    public void onItemRemoved(int position)
    {
        super.onItemRemoved(position);
        
        // Position 0 is the shortcut bar, and the clear-button row fails the size check (with 3
        // items it sits at position 4, and 3 >= 4 is false), so only history rows are deleted.
        if(position > 0 && items.size() >= position)
        {
            SuggestItem item = items.get(position-1);
            historyManager.getSearchData().deleteItem(item);
            items.remove(position-1);
            
            // bring the next hidden item into the 10 visible rows
            if(items.size() >= 10)
            {
                // Example: with 12 items, removing row 3 leaves 11; items.get(9), formerly the
                // hidden index 10, is inserted as row 10, the last visible row. With 10 items
                // before removal no row is added.
                EditableRecyclerAdapter.DataHolder ref = new EditableRecyclerAdapter.DataHolder();
                ref.data = items.get(9);
                insertDataHolder(ref, 10);
                notifyItemInserted(10);
            }
            
            StatManager.getInstance().recordAction("N34");
        }
    }

    @Override
    protected EditableRecyclerView.DividerInfo getItemDivider(int position)
    {
        EditableRecyclerView.DividerInfo loc = new EditableRecyclerView.DividerInfo();

        // With no history only the shortcut bar is shown, and it gets no divider.
        if(getItemCount() == 1)
        {
            loc.height = 0;
        }
        else
        {
            if(position == 0)
            {
                // The shortcut bar's divider spans the full width, history rows get inset
                // dividers, and the clear button has none.
                loc.marginLeft = 0;
            }
            else if(position == getItemCount() - 1)
            {
                loc.height = 0;
            }
            else
            {
                loc.marginLeft = ResourceUtils.getDimensionPixelSize(DimenIds.item_divider_margin);
            }
        }

        return loc;
    }
    
    public void setItems(List<SuggestItem> list)
    {
        // list must be non-null, because addAll throws on null; SearchHistoryView passes an empty
        // list instead.
        items.clear();
        items.addAll(list);
        
        notifyDataSetChanged();
    }

    public void setListener(SearchActionListener listener)
    {
        this.listener = listener;
    }

    public void showClearDialog() {
        // The keyboard is hidden while the dialog is up and shown again when the dialog is
        // dismissed.
        historyManager.getSearchInput().hideSoftInput();

        int title = IntIds.clear_history_title;
        
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(title);
        builder.setMessage((String) null);
        builder.setPositiveButton(ResourceUtils.getString(IntIds.clear_history_confirm), 2);
        builder.setCancelable(false);
        builder.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == 100) {
                            // The list is emptied only when the search data reports a successful
                            // clear, while the stat is recorded either way.
                            if (historyManager.getSearchData().clearHistory()) {
                                items.clear();
                                notifyDataSetChanged();
                            }

                            StatManager.getInstance().recordAction("BGHL1");
                        } else if (v.getId() == 101) {

                        }
                    }
                });
        builder.setNegativeButtonRes(IntIds.clear_history_cancel, 3);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        historyManager.getSearchInput().showSoftInput(false, 0);
                    }

                });
        dialog.show();
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int param)
    {
        if(holder.contentView != null && holder.contentView instanceof SearchItemView)
        {
            SearchItemView sm = (SearchItemView)holder.contentView;

            // Both ends of items are checked, so a holder at an out-of-range position keeps
            // whatever item it had.
            if(items != null && position - 1 < items.size() && position - 1 >= 0)
            {
                sm.setItem(items.get(position - 1));
            }

            holder.setEditable(true);
        }

        // The base binding runs last, after the item has been set.
        super.onBindViewHolder(holder, position, param);
    }
}
