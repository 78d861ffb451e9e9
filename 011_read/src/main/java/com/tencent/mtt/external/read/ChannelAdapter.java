package com.tencent.mtt.external.read;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.db.pub.ChannelBean;
import com.tencent.mtt.external.res.ResColors;
import com.tencent.mtt.external.res.ResDimens;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;

/**
 * The added channels as rows of the channel editor. In the sort view (sortMode) a tap selects a
 * channel and a tap on another row moves the selected channel to that row's place; a long press
 * takes a channel (not the last one) out of the added list, to the front of the unadded list. The
 * lists are the editor's own, changed in place; the editor saves them.
 */
public class ChannelAdapter extends EditableRecyclerAdapter {
    private final ArrayList<ChannelBean> addedChannels;
    private final ArrayList<ChannelBean> unaddedChannels;
    private final boolean sortMode;
    private int selected = -1;

    public ChannelAdapter(EditableRecyclerView recyclerView, ArrayList<ChannelBean> addedChannels,
            ArrayList<ChannelBean> unaddedChannels, ChannelEditWindow window, boolean sortMode, int newsType) {
        super(recyclerView);
        this.addedChannels = addedChannels;
        this.unaddedChannels = unaddedChannels;
        this.sortMode = sortMode;
    }

    @Override
    public int getItemCount() {
        return addedChannels.size();
    }

    @Override
    public int getItemHeight(int position) {
        return ResourceUtils.getDimensionPixelSize(ResDimens.barHeight);
    }

    /** The height that shows every added channel. */
    public int getListHeight() {
        return getItemCount() * getItemHeight(0);
    }

    @Override
    public EditableViewHolder createViewHolder(ViewGroup parent, int type) {
        EditableViewHolder holder = new EditableViewHolder();
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(ResourceUtils.getDimensionPixelSize(ResDimens.sideMargin), 0, 0, 0);
        text.setTextColor(ResourceUtils.getColor(ResColors.itemText));
        holder.contentView = text;
        holder.setEditable(false);
        return holder;
    }

    @Override
    public void onBindContentView(EditableViewHolder holder, int position, int type) {
        ChannelBean bean = addedChannels.get(position);
        holder.content = bean;
        TextView text = (TextView) holder.contentView;
        text.setText(bean.title);
        text.setBackgroundColor(position == selected ? ResourceUtils.getColor(ResColors.divider) : Color.TRANSPARENT);
    }

    @Override
    public void onItemClick(View view, int position, EditableViewHolder holder) {
        if (!sortMode || position < 0 || position >= addedChannels.size()) {
            return;
        }
        if (selected < 0) {
            selected = position;
        } else {
            moveChannel(selected, position);
            selected = -1;
        }
        refresh();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        if (!sortMode || addedChannels.size() <= 1 || position < 0 || position >= addedChannels.size()) {
            return false;
        }
        ChannelBean bean = addedChannels.remove(position);
        bean.isAdded = false;
        unaddedChannels.add(0, bean);
        selected = -1;
        refresh();
        return true;
    }

    /** Moves the channel at from to the place to, the others keeping their order. */
    void moveChannel(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= addedChannels.size() || to >= addedChannels.size()) {
            return;
        }
        addedChannels.add(to, addedChannels.remove(from));
    }

    public void clearSelection() {
        selected = -1;
    }

    /** Ends sorting: the selection is dropped and the list leaves edit mode. */
    public void cancelEdit() {
        clearSelection();
        if (recyclerView.isEditMode()) {
            recyclerView.exitEditMode();
        }
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
