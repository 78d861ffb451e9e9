package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResource;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A scrolling list of rows from an EditableRecyclerAdapter. Out of edit mode a click on a row goes
 * to the adapter. In edit mode (editState 1) editable rows show a check box and a click checks or
 * unchecks the row instead; leaving edit mode clears the checks. When the list is empty a
 * watermark (image and text) can show in its middle. With pullRefreshEnabled, a downward drag from
 * the list's top pulls a band down; released past the band's height it starts a refresh, which shows
 * until the adapter's data, or its failure, sets another refresh state.
 */
public class EditableRecyclerViewBase extends ListView implements EditableRecyclerViewHost, SkinSwitchable {
	public static final int REFRESH_STATE_NONE = 0;
	public static final int REFRESH_STATE_REFRESHING = 1;

	/** Layout settings the adapter gives a row. */
	public static class ItemLayoutParams {
		public int height;
		public int dividerMarginLeft;
		public int dividerMarginRight;
	}

	/** 1 while in edit mode, else 0. */
	public int editState;
	/** How many rows may be checked at once in edit mode: 1 for one, else any number. */
	public int selectMode;
	public boolean pullRefreshEnabled;
	public boolean longPressEnabled = true;

	public final QBViewResource skinConfig = new QBViewResource(true);
	private EditableRecyclerAdapter adapter;
	private final TreeSet<Integer> checked = new TreeSet<Integer>();
	private boolean editEnabled = true;
	private boolean dragEnabled;
	private int refreshMode;
	private int refreshState = REFRESH_STATE_NONE;
	private boolean loading;
	private Drawable watermark;
	private String watermarkText;
	private boolean watermarkEnabled = true;
	private EditableListStyle.ItemParams itemParams;
	private final Paint watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX;
	private float touchY;
	private final int touchSlop;
	/** The height of the refresh band, which a pull must reach to start a refresh. */
	private final int bandHeight;
	private final Paint bandPaint = new Paint();
	private float pullStartY;
	/** How far the band is pulled down; 0 while no drag pulls. */
	private int pullDistance;

	public EditableRecyclerViewBase(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		bandHeight = (int) (48 * getResources().getDisplayMetrics().density);
		bandPaint.setColor(0xFFE8EEF6);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performRowClick(view, position);
			}
		});
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!longPressEnabled || adapter == null || !(view instanceof EditableItemView)) {
					return false;
				}
				adapter.dispatchLongClick(view, position, ((EditableItemView) view).holder, touchX, touchY);
				return true;
			}
		});
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (adapter != null && view instanceof EditableItemView) {
					EditableViewHolder holder = ((EditableItemView) view).holder;
					if (holder.contentView instanceof RecyclableItem) {
						((RecyclableItem) holder.contentView).onRecycled();
					}
					adapter.onItemRecycled(holder.contentView, holder.position, holder);
				}
			}
		});
		watermarkPaint.setTextAlign(Paint.Align.CENTER);
		watermarkPaint.setColor(0xFF9E9E9E);
		watermarkPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		setWillNotDraw(false);
	}

	public void setAdapter(EditableRecyclerAdapter adapter) {
		this.adapter = adapter;
		checked.clear();
		super.setAdapter(adapter == null ? null : adapter.bridge);
	}

	public EditableRecyclerAdapter getEditableAdapter() {
		return adapter;
	}

	// Clicks and checks

	/** A click on the row: checks it in edit mode when editable, else hands it to the adapter. */
	public void performRowClick(View view, int position) {
		if (adapter == null || !(view instanceof EditableItemView)) {
			return;
		}
		EditableItemView row = (EditableItemView) view;
		EditableViewHolder holder = row.holder;
		if (isEditMode()) {
			if (holder.editable) {
				setPositionChecked(position, !isPositionChecked(position));
				holder.checked = isPositionChecked(position);
				row.showEditState(true);
				adapter.onItemCheckChanged(holder.contentView, position, holder.checked);
				adapter.onItemChecked(holder.contentView, position, holder.checked);
			}
		} else if (holder.clickEnabled) {
			adapter.onItemClick(holder.contentView, position, holder);
		}
	}

	public boolean isPositionChecked(int position) {
		return checked.contains(position);
	}

	/** Checks or unchecks the row; with selectMode 1, checking clears the other checks. */
	public void setPositionChecked(int position, boolean check) {
		if (check) {
			if (selectMode == 1) {
				checked.clear();
			}
			checked.add(position);
		} else {
			checked.remove(position);
		}
		refreshRows();
	}

	public ArrayList<Integer> getCheckedPositions() {
		return new ArrayList<Integer>(checked);
	}

	// Edit mode

	@Override
	public boolean isEditMode() {
		return editState == 1;
	}

	public void setEditEnabled(boolean enabled) {
		editEnabled = enabled;
	}

	/** Starts edit mode, with nothing checked; does nothing when editing is off. */
	public void enterEditMode() {
		if (!editEnabled || isEditMode()) {
			return;
		}
		editState = 1;
		checked.clear();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditableItemView) {
				((EditableItemView) getChildAt(i)).holder.onEnterEditMode(false);
			}
		}
		refreshRows();
	}

	/** Ends edit mode and clears the checks. */
	public void exitEditMode() {
		if (!isEditMode()) {
			return;
		}
		editState = 0;
		checked.clear();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditableItemView) {
				EditableViewHolder holder = ((EditableItemView) getChildAt(i)).holder;
				holder.onQuitEditMode();
				holder.onExitEditMode();
			}
		}
		refreshRows();
	}

	private void refreshRows() {
		if (adapter != null) {
			adapter.bridge.notifyDataSetChanged();
		}
	}

	/** Binds the shown rows again and tells their holders the code (-1 all data changed). */
	public void refreshItems(int code) {
		refreshRows();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditableItemView) {
				EditableViewHolder holder = ((EditableItemView) getChildAt(i)).holder;
				holder.refreshItem(code, holder.position);
			}
		}
	}

	/** Stops a running fling. */
	public void resetScrollState() {
		smoothScrollBy(0, 0);
	}

	public void scrollToPosition(int position) {
		setSelection(position);
	}

	// Refresh

	public void setRefreshMode(int mode) {
		refreshMode = mode;
	}

	public int getRefreshMode() {
		return refreshMode;
	}

	public int getRefreshState() {
		return refreshState;
	}

	public void setRefreshState(int state) {
		refreshState = state;
		invalidate();
	}

	public boolean isRefreshing() {
		return refreshState == REFRESH_STATE_REFRESHING;
	}

	/** Shows the list refreshing and asks the adapter for it; the flag is kept for callers. */
	public void startRefreshing(boolean byUser) {
		setRefreshState(REFRESH_STATE_REFRESHING);
		if (adapter != null) {
			adapter.onRefresh();
		}
	}

	/** Shows that data is loading until the adapter's data changes. */
	public void startLoading() {
		loading = true;
		invalidate();
	}

	public boolean isLoading() {
		return loading;
	}

	// Look

	public void setItemParams(EditableListStyle.ItemParams params) {
		itemParams = params;
	}

	public EditableListStyle.ItemParams getItemParams() {
		return itemParams;
	}

	public void setDividerEnabled(boolean enabled) {
		setDividerHeight(enabled ? 1 : 0);
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** All rows have the same height; kept for callers, the list measures rows itself. */
	public void setFixedSize(boolean fixed) {
	}

	public void setOverScrollEnabled(boolean enabled) {
		setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setScrollBarsEnabled(boolean vertical, boolean horizontal) {
		setVerticalScrollBarEnabled(vertical);
		setHorizontalScrollBarEnabled(horizontal);
	}

	public void setScrollbarShown(boolean shown) {
		setVerticalScrollBarEnabled(shown);
	}

	public void setBackgroundColorIds(int imageId, int colorId) {
		skinConfig.setBackground(255, imageId, colorId);
		skinConfig.apply(this);
	}

	@Override
	public void switchSkin() {
		skinConfig.apply(this);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditableItemView) {
				((EditableItemView) getChildAt(i)).holder.switchSkin();
			}
		}
	}

	public void setWatermark(Drawable image, String text) {
		watermark = image;
		watermarkText = text;
		invalidate();
	}

	public void setWatermarkEnabled(boolean enabled) {
		watermarkEnabled = enabled;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pulls(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pulls(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Follows a drag: true while it pulls the band down (the list then does not scroll). A pull
	 * starts when the drag goes down past the touch slop with the first row at the top, pull
	 * refresh enabled and no refresh running; released past the band's height it refreshes.
	 */
	private boolean pulls(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = ev.getY();
			pullDistance = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (ev.getY() - pullStartY);
			if (pullDistance == 0) {
				boolean atTop = getFirstVisiblePosition() == 0
						&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
				if (dy <= touchSlop || !pullRefreshEnabled || isRefreshing() || !atTop) {
					return false;
				}
				// the list lets go of the press it may have begun
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			pullDistance = Math.max(1, dy / 2);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDistance == 0) {
				return false;
			}
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= bandHeight;
			pullDistance = 0;
			invalidate();
			if (release) {
				startRefreshing(true);
			}
			return true;
		default:
			return false;
		}
	}

	/** Draws the band at the top while it is pulled, and with its text while refreshing. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int band = pullDistance > 0 ? Math.min(pullDistance, bandHeight) : isRefreshing() ? bandHeight : 0;
		if (band > 0) {
			canvas.drawRect(0, 0, getWidth(), band, bandPaint);
		}
		if (pullDistance == 0 && isRefreshing()) {
			canvas.drawText(getResources().getString(R.string.list_refreshing), getWidth() / 2f,
					(bandHeight + watermarkPaint.getTextSize()) / 2, watermarkPaint);
		}
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		loading = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!watermarkEnabled || (adapter != null && adapter.getItemCount() > 0)) {
			return;
		}
		float y = getHeight() / 2f;
		if (watermark != null) {
			int w = watermark.getIntrinsicWidth();
			int h = watermark.getIntrinsicHeight();
			int left = (getWidth() - w) / 2;
			watermark.setBounds(left, (int) y - h, left + w, (int) y);
			watermark.draw(canvas);
		}
		if (watermarkText != null) {
			canvas.drawText(watermarkText, getWidth() / 2f, y + watermarkPaint.getTextSize() * 1.5f, watermarkPaint);
		}
	}

	/** The divider drawn between rows, in the colour of the ids. */
	void applyDivider(EditableRecyclerView.DividerInfo info) {
		int colorId = info.colorId != QBViewResource.NONE ? info.colorId : info.imageId;
		setDivider(colorId == QBViewResource.NONE ? null
				: new ColorDrawable(skinConfig.getColor(getContext(), colorId)));
		setDividerHeight(info.height);
	}
}
