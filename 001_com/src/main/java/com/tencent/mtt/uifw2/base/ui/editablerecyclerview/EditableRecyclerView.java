package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.widget.AbsListView;

import java.util.ArrayList;

/** The editable list the screens use, with scroll listeners and a divider setting. */
public class EditableRecyclerView extends EditableRecyclerViewBase {

	/** A divider: its kind, image or colour id, height and left margin. */
	public static class DividerInfo {
		public int type;
		public int imageId;
		public int colorId;
		public int height = 1;
		public int marginLeft;

		public DividerInfo() {
		}

		public DividerInfo(int type, int imageId, int colorId, int height, int marginLeft) {
			this.type = type;
			this.imageId = imageId;
			this.colorId = colorId;
			this.height = height;
			this.marginLeft = marginLeft;
		}
	}

	/** Told when a scroll starts, is flung, moves, stops and finishes; each may be left out. */
	public interface ScrollListener {
		default void onScrollStarted() {
		}

		default void onFlingStarted() {
		}

		default void onScrolled(int dx, int dy) {
		}

		default void onScrollStopped() {
		}

		default void onScrollFinished() {
		}
	}

	private final ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();
	private final int columns;
	private int lastFirst;
	private int lastTop;

	public EditableRecyclerView(Context context) {
		this(context, 1);
	}

	/** The column count is kept for callers; rows are laid out one per line. */
	public EditableRecyclerView(Context context, int columns) {
		super(context);
		this.columns = columns;
		listenToScrolls();
	}

	/** The flags say whether the list may refresh by pulling, and load more at its end. */
	public EditableRecyclerView(Context context, boolean pullRefresh, boolean loadMore) {
		this(context, 1);
		pullRefreshEnabled = pullRefresh;
	}

	public int getColumnCount() {
		return columns;
	}

	/** A plain list (listMode) has no edit mode. */
	public void setListMode(boolean listMode) {
		setEditEnabled(!listMode);
	}

	public void scrollToItem(int position) {
		scrollToPosition(position);
	}

	public void setDividerInfo(DividerInfo info) {
		applyDivider(info);
	}

	public void addScrollListener(ScrollListener listener) {
		if (!scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	public void removeScrollListener(ScrollListener listener) {
		scrollListeners.remove(listener);
	}

	private void listenToScrolls() {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				for (ScrollListener l : new ArrayList<ScrollListener>(scrollListeners)) {
					if (state == SCROLL_STATE_TOUCH_SCROLL) {
						l.onScrollStarted();
					} else if (state == SCROLL_STATE_FLING) {
						l.onFlingStarted();
					} else {
						l.onScrollStopped();
						l.onScrollFinished();
					}
				}
				if (getEditableAdapter() != null) {
					getEditableAdapter().scrollState = state;
				}
				if (state == SCROLL_STATE_IDLE && getEditableAdapter() != null) {
					getEditableAdapter().onScrollEnd();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (getChildCount() == 0) {
					return;
				}
				// Rows scrolled past are counted at the first row's height.
				int top = getChildAt(0).getTop();
				int dy = lastTop - top + (first - lastFirst) * getChildAt(0).getHeight();
				lastFirst = first;
				lastTop = top;
				for (ScrollListener l : new ArrayList<ScrollListener>(scrollListeners)) {
					l.onScrolled(0, dy);
				}
			}
		});
	}
}
