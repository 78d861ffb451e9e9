package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontal pager: its pages (the children, or the views an adapter adds) lie side by side one
 * width apart, and a horizontal drag moves between them, settling on the nearest page or, after a
 * fling, on the next one. Listeners hear of the scroll position, the scroll state (0 idle,
 * 1 dragging, 2 settling) and of page changes: first that a page will be selected, then that it
 * is. Subclasses can change when a drag may start and how far the pages may scroll.
 */
public class QBViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;
	private static final int SETTLE_DURATION = 250;
	private static final int MIN_FLING_VELOCITY = 400;

	public interface OnPageChangeListener {
		default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		default void onPageWillSelect(int position) {
		}

		default void onPageSelected(int position) {
		}

		default void onScrollStateChanged(int oldState, int newState) {
		}

		default void onPageScrollStateChanged(int oldState, int newState) {
		}

		default void onPageScrolled(int position) {
		}

		/** Pages were added to or removed from the pager. */
		default void onPageChanged(int added, int removed) {
		}
	}

	public interface OnPageScrollListener {
		default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	public interface OnPageStateListener {
		default void onPageScrolledIndex(int index, int startOffset) {
		}

		default void onPageChanged(int oldX, int newX) {
		}
	}

	/** Page changes as a tabbed pager reports them; each callback may be left out. */
	public interface PageListener {
		default void onPageSelected(int position) {
		}

		default void onPageChanged(int current, int last) {
		}

		default void onPageWillChange(int current, int next) {
		}
	}

	/** A page listener that also decides whether a move is a horizontal drag. */
	public interface DragChecker extends PageListener {
		boolean shouldStartDrag(float deltaX, float deltaY, float touchSlop);
	}

	public interface PageScrollListener {
		default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		default void onScrollStarted(int page) {
		}

		default void onScrollFinished(int scrollX) {
		}
	}

	public interface PagerEventListener {
		void onPageSelected(int position);
	}

	/** Told when the pager's page count changes after the adapter's data changed. */
	public interface PagerCallback {
		void onPageCountChanged(int count);
	}

	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private final ArrayList<OnPageChangeListener> changeListeners = new ArrayList<OnPageChangeListener>();
	private OnPageChangeListener changeListener;
	private OnPageScrollListener scrollListener;
	private PagerEventListener eventListener;
	private PagerCallback pagerCallback;
	private PageTransformer transformer;
	private QBPagerAdapter adapter;
	private final ArrayList<Object> items = new ArrayList<Object>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}
	};
	private final Scroller scroller;
	private VelocityTracker tracker;
	protected int minDragDistance;
	protected int currentItemIndex;
	protected int scrollState = SCROLL_STATE_IDLE;
	/** When set, a drag must go twice the drag distance before it starts. */
	protected boolean strictDrag;
	private boolean scrollEnabled = true;
	private boolean dragEnabled = true;
	private boolean edgeSwipeEnabled;
	private boolean blockLayout;
	private int offscreenPageLimit = 1;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public QBViewPager(Context context) {
		this(context, null, true);
	}

	public QBViewPager(Context context, AttributeSet attrs, boolean useSkin) {
		super(context, attrs);
		scroller = new Scroller(context);
		minDragDistance = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// Adapter and pages

	public void setAdapter(QBPagerAdapter adapter) {
		int before = getPageCount();
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			for (int i = 0; i < items.size(); i++) {
				this.adapter.destroyItem(this, i, items.get(i));
			}
			items.clear();
		}
		this.adapter = adapter;
		currentItemIndex = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate();
		}
		scrollTo(0, 0);
		requestLayout();
		for (OnPageChangeListener l : allChangeListeners()) {
			l.onPageChanged(getPageCount(), before);
		}
	}

	public QBPagerAdapter getAdapter() {
		return adapter;
	}

	private void populate() {
		for (int i = items.size(); i < adapter.getCount(); i++) {
			items.add(adapter.instantiateItem(this, i));
		}
	}

	private void dataChanged() {
		int before = items.size();
		for (int i = items.size() - 1; i >= 0; i--) {
			if (i >= adapter.getCount() || adapter.getItemPosition(items.get(i)) == QBPagerAdapter.POSITION_NONE) {
				adapter.destroyItem(this, i, items.remove(i));
			}
		}
		populate();
		if (currentItemIndex >= getPageCount()) {
			currentItemIndex = Math.max(0, getPageCount() - 1);
		}
		if (pagerCallback != null && items.size() != before) {
			pagerCallback.onPageCountChanged(getPageCount());
		}
		int after = items.size();
		if (after != before) {
			for (OnPageChangeListener l : allChangeListeners()) {
				l.onPageChanged(Math.max(0, after - before), Math.max(0, before - after));
			}
		}
		requestLayout();
	}

	public int getPageCount() {
		return adapter != null ? adapter.getCount() : getChildCount();
	}

	/** The view of the page at the position, or null. */
	public View getPageView(int position) {
		if (adapter == null) {
			return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
		}
		if (position < 0 || position >= items.size()) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (adapter.isViewFromObject(getChildAt(i), items.get(position))) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private int positionOf(View child) {
		if (adapter == null) {
			return indexOfChild(child);
		}
		for (int i = 0; i < items.size(); i++) {
			if (adapter.isViewFromObject(child, items.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The current page's object, as the adapter made it (TabbedViewPager's pager tag). */
	public Object getPageTag() {
		if (adapter != null && currentItemIndex >= 0 && currentItemIndex < items.size()) {
			return items.get(currentItemIndex);
		}
		View page = getPageView(currentItemIndex);
		return page == null ? null : page.getTag();
	}

	public int getCurrentItem() {
		return currentItemIndex;
	}

	// Settings

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setEdgeSwipeEnabled(boolean enabled) {
		edgeSwipeEnabled = enabled;
	}

	public boolean isEdgeSwipeEnabled() {
		return edgeSwipeEnabled;
	}

	/** While blocked, a layout pass keeps the pages where they are. */
	public void setBlockLayout(boolean block) {
		blockLayout = block;
	}

	public void setOffscreenPageLimit(int limit) {
		offscreenPageLimit = limit;
	}

	public int getOffscreenPageLimit() {
		return offscreenPageLimit;
	}

	public void setOverScrollEnabled(boolean enabled) {
		setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setFadingEdgeEnabled(boolean enabled) {
		setHorizontalFadingEdgeEnabled(enabled);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		changeListener = listener;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		changeListeners.add(listener);
	}

	public void setOnPageScrollListener(OnPageScrollListener listener) {
		scrollListener = listener;
	}

	public void setPagerEventListener(PagerEventListener listener) {
		eventListener = listener;
	}

	public void setPagerCallback(PagerCallback callback) {
		pagerCallback = callback;
	}

	/** The transformer is told each page's position relative to the view after every scroll. */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.transformer = transformer;
		setChildrenDrawingOrderEnabled(reverseDrawingOrder);
	}

	// Listeners

	private ArrayList<OnPageChangeListener> allChangeListeners() {
		ArrayList<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>();
		if (changeListener != null) {
			all.add(changeListener);
		}
		all.addAll(changeListeners);
		return all;
	}

	public void setScrollState(int state) {
		if (state == scrollState) {
			return;
		}
		int old = scrollState;
		scrollState = state;
		for (OnPageChangeListener l : allChangeListeners()) {
			l.onScrollStateChanged(old, state);
			l.onPageScrollStateChanged(old, state);
		}
	}

	public int getScrollState() {
		return scrollState;
	}

	public boolean isScrolling() {
		return scrollState != SCROLL_STATE_IDLE;
	}

	private void selectItem(int item) {
		int old = currentItemIndex;
		currentItemIndex = item;
		if (old != item) {
			for (OnPageChangeListener l : allChangeListeners()) {
				l.onPageSelected(item);
			}
			if (eventListener != null) {
				eventListener.onPageSelected(item);
			}
		}
	}

	// Moving between pages

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smooth) {
		scrollToItem(item, 0, smooth);
	}

	public void scrollToPage(int page) {
		scrollToItem(page, 0, true);
	}

	/** Moves to the page, settling over time when smooth; the velocity is kept for callers. */
	public void scrollToItem(int item, int velocity, boolean smooth) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		item = Math.max(0, Math.min(count - 1, item));
		if (item != currentItemIndex) {
			for (OnPageChangeListener l : allChangeListeners()) {
				l.onPageWillSelect(item);
			}
		}
		int target = item * getPageWidth();
		if (!smooth || getPageWidth() == 0) {
			abortScrolling();
			scrollTo(target, 0);
			selectItem(item);
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		settleItem = item;
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_DURATION);
		setScrollState(SCROLL_STATE_SETTLING);
		postInvalidateOnAnimation();
	}

	private int settleItem = -1;

	/** Runs a scroll of the given distance over the duration; the other values are kept for callers. */
	public boolean scrollWithParams(int startX, int startY, int distX, int distY, int duration, int type,
			int radius, int extra, boolean shrinkStretch) {
		settleItem = -1;
		scroller.startScroll(startX, startY, distX, distY, duration);
		setScrollState(SCROLL_STATE_SETTLING);
		postInvalidateOnAnimation();
		return true;
	}

	public void abortScrolling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
			return;
		}
		if (scrollState == SCROLL_STATE_SETTLING) {
			if (settleItem >= 0) {
				selectItem(settleItem);
				settleItem = -1;
			}
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getPageWidth();
		if (width == 0) {
			return;
		}
		int position = l / width;
		float offset = (l - position * width) / (float) width;
		int offsetPixels = l - position * width;
		for (OnPageChangeListener listener : allChangeListeners()) {
			listener.onPageScrolled(position, offset, offsetPixels);
			listener.onPageScrolled(position);
		}
		if (scrollListener != null) {
			scrollListener.onPageScrolled(position, offset, offsetPixels);
		}
		if (transformer != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				transformer.transformPage(child, (child.getLeft() - l) / (float) width);
			}
		}
	}

	protected int getPageWidth() {
		return getWidth();
	}

	// Limits and drag rules subclasses may change

	/** Whether this move may drag the pages at all. */
	public boolean allowsDrag(float dx, float dy) {
		return scrollEnabled && dragEnabled && getPageCount() > 1;
	}

	/** Whether the move, from the touch-down point, starts a drag: mostly sideways, past the slop. */
	protected boolean shouldStartDrag(float dx, float dy) {
		float distance = strictDrag ? minDragDistance * 2 : minDragDistance;
		return Math.abs(dx) > distance && Math.abs(dx) > Math.abs(dy);
	}

	/** Whether the pages, rather than the content under the touch, get a move of delta at (x, y). */
	protected boolean canScrollRegion(int delta, int x, int y) {
		return true;
	}

	public boolean horizontalCanScroll(int direction) {
		int x = getScrollX();
		return direction < 0 ? x > getLeftLimit() : x < getRightLimit();
	}

	public boolean verticalCanScroll(int direction) {
		return false;
	}

	/** The smallest scroll position a drag may reach. */
	protected int getLeftLimit() {
		return getLeftBoundary();
	}

	/** The scroll position of the first page. */
	protected int getLeftBoundary() {
		return 0;
	}

	/** The scroll position of the last page. */
	protected float getRightBoundary() {
		return Math.max(0, getPageCount() - 1) * getPageWidth();
	}

	/** The largest scroll position a drag may reach. */
	protected int getRightLimit() {
		return (int) getRightBoundary();
	}

	/** The width of the edge that starts an edge swipe; 0 for the whole view. */
	protected int getTouchEdge() {
		return 0;
	}

	/**
	 * Scrolls by the delta from the given position, kept between the left and right limits.
	 * Returns true when the limit stopped the scroll.
	 */
	public boolean scrollWithinLimits(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		int target = scrollX + deltaX;
		int clamped = Math.max(getLeftLimit(), Math.min(getRightLimit(), target));
		scrollTo(clamped, scrollY);
		return clamped != target;
	}

	/** Told, when edge swipes are on, that a drag to the next (forward) or previous page starts. */
	protected boolean handleSwipeTouch(boolean forward) {
		return false;
	}

	/** Called after a layout pass put the pages back at their places. */
	protected void onLayoutReset() {
	}

	// Touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			if (scrollState == SCROLL_STATE_SETTLING) {
				abortScrolling();
				dragging = true;
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				int edge = getTouchEdge();
				boolean inEdge = edge <= 0 || downX < edge || downX > getWidth() - edge;
				if (inEdge && allowsDrag(dx, dy) && shouldStartDrag(dx, dy)
						&& canScrollRegion((int) -dx, (int) downX, (int) downY)) {
					if (edgeSwipeEnabled) {
						handleSwipeTouch(dx < 0);
					}
					dragging = true;
					lastX = ev.getX();
					setScrollState(SCROLL_STATE_DRAGGING);
				}
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && onInterceptTouchEvent(ev)) {
				return true;
			}
			if (dragging) {
				scrollWithinLimits((int) (lastX - ev.getX()), 0, getScrollX(), getScrollY(), 0, 0, 0, 0, true);
				lastX -= (int) (lastX - ev.getX());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				tracker.computeCurrentVelocity(1000);
				int velocity = (int) tracker.getXVelocity();
				int width = Math.max(1, getPageWidth());
				int page = getScrollX() / width;
				float offset = (getScrollX() - page * width) / (float) width;
				int target;
				if (Math.abs(velocity) > MIN_FLING_VELOCITY) {
					target = velocity < 0 ? page + 1 : page;
				} else {
					target = offset > 0.5f ? page + 1 : page;
				}
				dragging = false;
				scrollToItem(target, velocity, true);
			}
			tracker.recycle();
			tracker = null;
			return true;
		default:
			return true;
		}
	}

	// Layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height
				: resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (blockLayout) {
			return;
		}
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = positionOf(child);
			int left = Math.max(0, position) * width;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			scrollTo(currentItemIndex * width, 0);
		}
		onLayoutReset();
	}
}
