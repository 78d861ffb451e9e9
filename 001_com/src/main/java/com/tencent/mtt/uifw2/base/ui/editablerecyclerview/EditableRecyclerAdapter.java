package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Supplies an editable list's rows: it makes a holder per row type, binds a position's data to a
 * holder, and hears of clicks, long clicks, checks and recycling, which it also hands on to its
 * listeners. The data can be kept in the adapter as data holders, one per row.
 */
public class EditableRecyclerAdapter {

	/** One row's data and row type. */
	public static class DataHolder {
		public int itemType;
		public Object data;
		/** A gap (not just a divider) separates the item from the one before. */
		public boolean hasGap;
		/** The item's measured height in pixels (0 until measured). */
		public int itemHeight;
	}

	public interface OnItemSelectListener {
		default void onItemClick(View view, int position, EditableViewHolder holder) {
		}

		default boolean onItemLongClick(View view, int position) {
			return false;
		}

		default void onItemSelected(View view, int position, EditableViewHolder holder) {
		}

		default void onItemFocusChanged(View view, int position, boolean focused) {
		}
	}

	public interface ItemListener {
		default void onItemClick(View view, int position, EditableViewHolder holder) {
		}

		default boolean onItemLongClick(View view, int position) {
			return false;
		}

		default void onItemViewClick(View view, int position, EditableViewHolder holder) {
		}

		default void onItemCheckChanged(View view, int position, boolean checked) {
		}

		default void onItemRemoved(int position) {
		}
	}

	public interface OnItemClickListener {
		default void onItemClick(View view, int position, EditableViewHolder holder) {
		}

		default void onItemHolderLongClick(View view, int position, EditableViewHolder holder) {
		}
	}

	public interface OnItemEventListener {
		default void onItemClick(View view, int position, EditableViewHolder holder) {
		}

		default boolean onItemLongClick(View view, int position) {
			return false;
		}

		default void onItemChecked(View view, int position, boolean checked) {
		}

		default void onItemRecycled(View view, int position, EditableViewHolder holder) {
		}
	}

	protected final EditableRecyclerViewBase recyclerView;
	private final ArrayList<DataHolder> dataHolders = new ArrayList<DataHolder>();
	private OnItemSelectListener itemSelectListener;
	private ItemListener itemListener;
	private OnItemClickListener itemClickListener;
	private OnItemEventListener itemEventListener;
	private int footerState;

	public EditableRecyclerAdapter(EditableRecyclerViewBase recyclerView) {
		this.recyclerView = recyclerView;
	}

	// Data holders

	public void addDataHolder(DataHolder holder) {
		dataHolders.add(holder);
	}

	public void insertDataHolder(DataHolder holder, int position) {
		dataHolders.add(Math.max(0, Math.min(position, dataHolders.size())), holder);
	}

	public void addDataHolders(ArrayList<DataHolder> holders) {
		dataHolders.addAll(holders);
	}

	/** Inserts the first count holders of the list at the position. */
	public void insertDataHolders(ArrayList<DataHolder> holders, int position, int count) {
		int at = Math.max(0, Math.min(position, dataHolders.size()));
		dataHolders.addAll(at, holders.subList(0, Math.min(count, holders.size())));
	}

	/** The row view shown for the position, or null when it is not on screen. */
	public android.view.View findViewByPosition(int position) {
		if (recyclerView == null) {
			return null;
		}
		int index = position - recyclerView.getFirstVisiblePosition();
		return index >= 0 && index < recyclerView.getChildCount() ? recyclerView.getChildAt(index) : null;
	}

	public DataHolder getDataHolder(int position) {
		return position >= 0 && position < dataHolders.size() ? dataHolders.get(position) : null;
	}

	public ArrayList<DataHolder> getDataHolders() {
		return dataHolders;
	}

	public int getDataCount() {
		return dataHolders.size();
	}

	/** Removes count holders from start on (fewer at the end of the list). */
	public void removeDataHolders(int start, int count) {
		for (int i = Math.min(dataHolders.size(), start + count) - 1; i >= start && i >= 0; i--) {
			dataHolders.remove(i);
		}
	}

	public void removeDataHoldersOfType(int type) {
		for (int i = dataHolders.size() - 1; i >= 0; i--) {
			if (dataHolders.get(i).itemType == type) {
				dataHolders.remove(i);
			}
		}
	}

	/** The position of the list's header row. */
	public int getHeaderPosition() {
		return 0;
	}

	public void setFooterState(int state) {
		footerState = state;
	}

	public int getFooterState() {
		return footerState;
	}

	// Rows

	public int getItemCount() {
		return getDataCount();
	}

	public int getItemViewType(int position) {
		DataHolder holder = getDataHolder(position);
		return holder == null ? 0 : holder.itemType;
	}

	public long getItemId(int position) {
		return position;
	}

	/** The row height in pixels; 0 or less keeps the content's own height. */
	public int getItemHeight(int position) {
		return 0;
	}

	public int getItemWidth(int position) {
		return 0;
	}

	public int getItemMaskValue(int position) {
		return 0;
	}

	public EditableViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		return createViewHolder(parent, type);
	}

	public EditableViewHolder createViewHolder(ViewGroup parent, int type) {
		return new EditableViewHolder();
	}

	public void onBindViewHolder(EditableViewHolder holder, int position, int type) {
		onBindViewHolder(holder, position);
	}

	public void onBindViewHolder(EditableViewHolder holder, int position) {
		int type = getItemViewType(position);
		onBindItem(holder, position, type);
		onBindContentView(holder, position, type);
	}

	public void onBindItem(EditableViewHolder holder, int position, int type) {
	}

	public void onBindContentView(EditableViewHolder holder, int position, int type) {
	}

	protected EditableRecyclerViewBase.ItemLayoutParams createItemLayoutParams(int position) {
		return new EditableRecyclerViewBase.ItemLayoutParams();
	}

	protected EditableRecyclerView.DividerInfo getItemDivider(int position) {
		return new EditableRecyclerView.DividerInfo();
	}

	// Events, handed on to the listeners

	public void setItemSelectListener(OnItemSelectListener listener) {
		itemSelectListener = listener;
	}

	public void setItemListener(ItemListener listener) {
		itemListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemEventListener(OnItemEventListener listener) {
		itemEventListener = listener;
	}

	private boolean other(Object listener) {
		return listener != null && listener != this;
	}

	public void onItemClick(View view, int position, EditableViewHolder holder) {
		if (other(itemSelectListener)) {
			itemSelectListener.onItemClick(view, position, holder);
		}
		if (other(itemListener)) {
			itemListener.onItemClick(view, position, holder);
		}
		if (other(itemClickListener)) {
			itemClickListener.onItemClick(view, position, holder);
		}
		if (other(itemEventListener)) {
			itemEventListener.onItemClick(view, position, holder);
		}
	}

	public void onItemViewClick(View view, int position, EditableViewHolder holder) {
		if (other(itemListener)) {
			itemListener.onItemViewClick(view, position, holder);
		}
	}

	/** True when the long click was used. */
	public boolean onItemLongClick(View view, int position) {
		boolean used = false;
		if (other(itemSelectListener)) {
			used |= itemSelectListener.onItemLongClick(view, position);
		}
		if (other(itemListener)) {
			used |= itemListener.onItemLongClick(view, position);
		}
		if (other(itemEventListener)) {
			used |= itemEventListener.onItemLongClick(view, position);
		}
		return used;
	}

	/** A long press that no long-click handler used, at (x, y) in the list. */
	protected void onItemLongPressed(float x, float y, int position) {
	}

	void dispatchLongClick(View view, int position, EditableViewHolder holder, float x, float y) {
		if (other(itemClickListener)) {
			itemClickListener.onItemHolderLongClick(view, position, holder);
		}
		if (!onItemLongClick(view, position)) {
			onItemLongPressed(x, y, position);
		}
	}

	public void onItemCheckChanged(View view, int position, boolean checked) {
		if (other(itemListener)) {
			itemListener.onItemCheckChanged(view, position, checked);
		}
	}

	public void onItemChecked(View view, int position, boolean checked) {
		if (other(itemEventListener)) {
			itemEventListener.onItemChecked(view, position, checked);
		}
	}

	public void onItemSelected(View view, int position, EditableViewHolder holder) {
		if (other(itemSelectListener)) {
			itemSelectListener.onItemSelected(view, position, holder);
		}
	}

	public void onItemFocusChanged(View view, int position, boolean focused) {
		if (other(itemSelectListener)) {
			itemSelectListener.onItemFocusChanged(view, position, focused);
		}
	}

	public void onItemRecycled(View view, int position, EditableViewHolder holder) {
		if (other(itemEventListener)) {
			itemEventListener.onItemRecycled(view, position, holder);
		}
	}

	/** Removes the row at the position (onItemRemoved does the data's part) and redraws the list. */
	public void removeItemAt(int position) {
		onItemRemoved(position);
		notifyDataSetChanged();
	}

	/** Puts the row back in its normal state (not pressed), e.g. after its long-press menu. */
	public void restoreItemState(int position) {
		android.view.View v = findViewByPosition(position);
		if (v != null) {
			v.setPressed(false);
		}
	}

	public void onItemRemoved(int position) {
		if (other(itemListener)) {
			itemListener.onItemRemoved(position);
		}
	}

	// Refresh and paging hooks

	public void onRefresh() {
	}

	public void onSwipeRefresh() {
	}

	/** The list's scroll state: 0 idle, 1 dragged by the finger, 2 flinging. */
	protected int scrollState;

	protected void onScrollEnd() {
	}

	/** How many rows before the end the next page starts to load. */
	public int getLoadThreshold() {
		return 0;
	}

	public void onShow() {
	}

	public void onRetry() {
	}

	public void onDataChanged() {
		notifyDataSetChanged();
	}

	// Change notices

	public void notifyDataSetChanged() {
		bridge.notifyDataSetChanged();
	}

	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	public void notifyItemsChanged() {
		notifyDataSetChanged();
	}

	public void notifyItemInserted(int position) {
		notifyDataSetChanged();
	}

	/** The positions checked in edit mode, in order. */
	public ArrayList<Integer> getCheckedPositions() {
		return recyclerView == null ? new ArrayList<Integer>() : recyclerView.getCheckedPositions();
	}

	/** Hands the rows to the list view, with the row types numbered from 0 as the list needs. */
	final BaseAdapter bridge = new BaseAdapter() {
		private static final int MAX_TYPES = 32;
		private final ArrayList<Integer> types = new ArrayList<Integer>();

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return getDataHolder(position);
		}

		@Override
		public long getItemId(int position) {
			return EditableRecyclerAdapter.this.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return MAX_TYPES;
		}

		@Override
		public int getItemViewType(int position) {
			int type = EditableRecyclerAdapter.this.getItemViewType(position);
			int index = types.indexOf(type);
			if (index < 0 && types.size() < MAX_TYPES) {
				types.add(type);
				index = types.size() - 1;
			}
			return index < 0 ? android.widget.AdapterView.ITEM_VIEW_TYPE_IGNORE : index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = EditableRecyclerAdapter.this.getItemViewType(position);
			EditableItemView row;
			if (convertView instanceof EditableItemView) {
				row = (EditableItemView) convertView;
				row.holder.reset();
			} else {
				row = new EditableItemView(parent.getContext(), onCreateViewHolder(parent, type));
			}
			EditableViewHolder holder = row.holder;
			holder.position = position;
			holder.checked = recyclerView != null && recyclerView.isPositionChecked(position);
			onBindViewHolder(holder, position, type);
			int height = getItemHeight(position);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					height > 0 ? height : AbsListView.LayoutParams.WRAP_CONTENT));
			row.showEditState(recyclerView != null && recyclerView.isEditMode());
			return row;
		}
	};
}
