/*
 * Hosts the snapshot card views of a multi-window switcher and arranges them either as a scrolling
 * linear stack or as a grid, chosen from the manager's gridMode each time initScroller runs. Model
 * changes come in through the WindowModelListener methods, which push the window list into the
 * active layout and call requestRedraw. On the next computeScroll, updateChildren works out which
 * windows are visible, sends off-range views back to the shared ViewPool and takes views from it
 * for uncovered windows; the pool in turn calls attachItem and removeItem on this container. The
 * enter animation waits until the first onLayout. A launch request sets hasPendingDrop so that the
 * following onLayout starts the close animation. While interactionBlocked is set, all touches are
 * swallowed; otherwise they go to the touch handler for the current mode.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowBackground;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.multiwindow.WindowTransforms;
import com.tencent.mtt.browser.multiwindow.data.WindowData;
import com.tencent.mtt.browser.multiwindow.data.WindowDataStore;
import com.tencent.mtt.browser.multiwindow.data.WindowModel;
import com.tencent.mtt.browser.multiwindow.view.grid.GridItemState;
import com.tencent.mtt.browser.multiwindow.view.grid.GridLayout;
import com.tencent.mtt.browser.multiwindow.view.grid.GridTouchHandler;
import com.tencent.mtt.browser.multiwindow.view.grid.WindowContainerGridScroller;
import com.tencent.mtt.uifw2.base.ui.animation.compat.FrameAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多窗口容器ViewGroup，负责管理WindowItemView(窗口快照)的测量、布局、滚动、复用以及进入/退出动画。
 *
 * <p>linear 模式使用 {@link LinearStackLayout}，grid 模式使用 {@link GridLayout}，
 * 子视图通过 {@link ViewPool} 创建与回收。</p>
 */
public class MultiWindowContainer extends QBFrameLayout
        implements WindowModel.WindowModelListener, WindowContainerLinearScroller.Callbacks,
        WindowItemView.Callback, ViewPool.ViewPoolListener {
    /**
     * Implemented by the host; each method below is invoked from exactly one place in this
     * container.
     */
    public interface MultiWindowCallback {
        /**
         * Invoked by startLaunchAnimation once the focused item's start state and windowId are in
         * the params, and before the close animation is queued for the next layout.
         */
        void onCloseRequested(TransitionParams.CloseTransition animParams);

        /**
         * Invoked once, from the first measure pass while firstLayout is still true; the notified
         * flag stops repeats.
         */
        void onReady();

        /**
         * Invoked when an item is tapped while interaction is not blocked, after the model's
         * current flags are cleared and this window is marked current.
         */
        void onItemDetached(MultiWindowContainer view, WindowItemView item, WindowModel model,
                            WindowData window);

        /**
         * Invoked from onItemRemoved when the model has become empty.
         */
        void onEnterDone();

        /**
         * Invoked after the removed window's view has been recycled and before the layout is
         * refreshed.
         */
        void onItemRemovedFromModel(WindowData window);

        /**
         * Invoked at the end of onItemAdded, after the layout refresh and redraw request.
         */
        void onRebuildDone();

        /**
         * Receives drag offsets from the linear scroller, but only while firstLayout is still
         * true.
         */
        void onOffsetChanged(int delta);
    }

    /**
     * Copied from app.gridMode in initScroller. It picks which layout, scroller and touch handler
     * are used, and initScroller creates only that set.
     */
    boolean gridMode;
    public LinearStackLayout linearLayout;
    public GridLayout gridLayout;
    /**
     * Assigned through setModel, which also registers this container as the model's listener.
     */
    WindowModel model;
    /**
     * True from rebuildChildren until finishRebuild runs 300 ms later. While set, onMeasure
     * refreshes the layout and rebuilds the children.
     */
    boolean rebuilding;
    /**
     * When true, the next updateChildren ignores views it could reuse and takes fresh ones from
     * the pool; it is cleared at the end of that pass.
     */
    boolean recycleAll;
    /**
     * While true, attachItem does not start snapshot loads; finishRebuild clears it and loads
     * every window's snapshot.
     */
    boolean restoring;

    /**
     * Set by startOpenAnimation before the first layout and consumed by applyPendingOpen in the
     * first onLayout. attachItem also checks it to preload the current card's placeholder.
     */
    boolean pendingEnter;
    TransitionParams.OpenTransition pendingEnterParams;

    /**
     * Set at the end of startLaunchAnimation; the next onLayout clears it and runs
     * startCloseAnimation with pendingDropParams.
     */
    boolean hasPendingDrop;
    TransitionParams.CloseTransition pendingDropParams;

    WindowContainerLinearScroller linearScroller;
    WindowContainerGridScroller gridScroller;
    MultiWindowCallback callback;
    LinearTouchHandler linearTouchHandler;
    GridTouchHandler gridTouchHandler;
    DebugOverlayView debugOverlay;
    /**
     * Stays true until onReady has been delivered once.
     */
    boolean notified = true;

    /**
     * Set by initScroller and cleared by refreshLayout. While set, startLaunchAnimation returns at
     * once and isInteractionBlocked reports true.
     */
    boolean layoutPending;

    /** Root view bounds, refreshed on every measure pass. */
    Rect viewBounds;
    /** Content area (viewBounds minus toolbar), refreshed with viewBounds. */
    Rect contentBounds;

    /** Shared padding rect for measuring and laying out children. */
    Rect tmpPadding = new Rect();

    /**
     * Kept equal to interactionBlocked by setLocked.
     */
    boolean locked;
    /**
     * Starts true, so touches are swallowed until the enter animation ends or setLocked(false)
     * runs.
     */
    boolean interactionBlocked = true;
    /**
     * Largest delay requested since the last updateChildren. It is passed to applyState as the
     * animation delay and then reset to 0.
     */
    int pendingDelay;
    WindowBackground backgroundDrawer;

    /**
     * A deferred snapshot load queued by attachItem before the first pre-draw; the pre-draw
     * listener posts it to run once.
     */
    Runnable pendingAction;
    /**
     * Set by the one-shot pre-draw listener. After that, attachItem loads snapshots immediately
     * instead of deferring them.
     */
    boolean preDrawDone;

    /** Per-window layout states, refreshed by updateLinearStates() / updateGridStates(). */
    ArrayList<LinearItemState> linearStates = new ArrayList<>();
    /**
     * Indexed like the model's window list; only the entries from the last updateGridStates pass
     * are meaningful.
     */
    ArrayList<GridItemState> gridStates = new ArrayList<>();

    Rect tmpBounds = new Rect();

    MultiWindowManager app;

    /**
     * Shared by the manager. The constructor registers this container as its listener, so the pool
     * calls back createItemView, attachItem and removeItem.
     */
    ViewPool<WindowItemView, WindowData> viewPool;

    /**
     * Marks the child states dirty so the next computeScroll runs updateChildren. It invalidates
     * only on the clean-to-dirty transition, so repeated calls in one frame cost nothing. Delays
     * combine by maximum: requestRedraw(0) followed by requestRedraw(350) leaves 350. Before the
     * first layout the delay is forced to 0, so the initial placement has no delay.
     */
    void requestRedraw(int delay) {
        if (!needsRelayout) {
            invalidate();
            needsRelayout = true;
        }

        if (firstLayout) {
            pendingDelay = 0;
        } else {
            pendingDelay = Math.max(pendingDelay, delay);
        }
    }

    /**
     * Marks the children dirty with no animation delay.
     */
    void invalidateNow() {
        requestRedraw(0);
    }

    /**
     * 构造函数，初始化 MultiWindowContainer。
     * 从 MultiWindowManager 获取 viewPool 引用，初始化滚动相关对象并注册 PreDraw 监听。
     * 首次 PreDraw 之后若有 pendingAction 则 post 执行。
     */
    public MultiWindowContainer(Context context) {
        // Construction order matters: the pool listener must be set before anything is attached,
        // and initScroller reads app.gridMode, so the manager's mode must already be decided.
        super(context);

        app = MultiWindowManager.getInstance();

        viewPool = app.itemViewPool;
        viewPool.setListener(this);

        initScroller();

        // run the pending action only after the first draw
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Posting runs the queued snapshot load after the current frame instead of inside
                // the pre-draw callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingAction != null) {
                            pendingAction.run();
                            pendingAction = null;

                            // The first-draw notification goes out only when a deferred action
                            // actually existed.
                            WindowController.getInstance().onFirstDraw();
                        }
                    }
                });
                preDrawDone = true;
                // Removing the listener makes it fire for the first pre-draw only.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Returns the pool key that separates views by mode and incognito state: 0 linear normal, 1
     * linear incognito, 2 grid normal, 3 grid incognito, -1 for null. The same key is passed to
     * recycle and acquire.
     */
    int getItemState(WindowData window) {
        if (window == null) {
            return -1;
        }

        if (gridMode) {
            if (!window.isIncognito()) {
                return 2;
            }
            return 3;
        }

        if (!window.isIncognito()) {
            return 0;
        }
        return 1;
    }

    public WindowModel getModel() {
        return model;
    }

    @Override
    public Object createItemView(Context c) {
        return newItemView(c);
    }

    /**
     * In linear mode with more than one window, the stack scroll is shifted by the difference
     * between the last window's position after the relayout and the second-to-last window's
     * position before it. For example, old position 2.0, new last position 3.0 and stack scroll
     * 2.0 give a stack scroll of 3.0, which is then clamped by boundScroll.
     */
    @Override
    public void onItemAdded(WindowModel winModel, WindowData window) {
        boolean useAnimation = false;
        float newScroll = 0;

        if (!gridMode) {
            if (winModel.getCount() > 1) {
                useAnimation = true;
            }

            if (useAnimation) {
                // Read before refreshLayout, so the position comes from the old window list in the
                // layout.
                WindowData lastWindow = model.getWindows().get(winModel.getCount() - 2);
                newScroll = linearLayout.getScrollForWindow(lastWindow);
            }

            refreshLayout(true);

            if (useAnimation) {
                WindowData lastWindow = model.getLast();
                float anchor = linearLayout.getScrollForWindow(lastWindow);
                linearScroller.setStackScroll(anchor - newScroll + linearScroller.getStackScroll());
                linearScroller.boundScroll();
            }

            // The 350 ms delay is handed to applyState for the items placed in the next
            // updateChildren pass.
            requestRedraw(350);
        } else {
            refreshLayout(true);
            requestRedraw(350);
        }

        callback.onRebuildDone();
    }

    public void setBackgroundDrawer(WindowBackground backgroundDrawer) {
        this.backgroundDrawer = backgroundDrawer;
    }

    /**
     * 移除一个窗口视图：释放 WindowDataStore 中的快照，将 view 脱离容器并重置。
     */
    public void removeItem(WindowItemView item) {
        WindowData window = item.getWindowData();

        WindowDataStore.getInstance().releaseSnapshot(window);
        detachViewFromParent(item);
        item.release();
        item.reset();
    }

    @Override
    public void onItemSelected(WindowItemView item, WindowData window) {
        if (!interactionBlocked) {
            model.clearCurrent();
            window.isCurrent = true;
            if (callback != null) {
                callback.onItemDetached(this, item, model, window);
            }
        }
    }

    /**
     * 绑定窗口数据并将 WindowItemView 加入当前层级，按窗口在模型中的顺序插入。
     * @param item 要添加的view
     * @param useDelay 为 true 或首次布局时通过 addView 添加，否则直接 attach 并立即测量、布局
     * @param postAdd 为 true 时尺寸和位置未变则跳过测量和布局，并播放添加动画
     */
    public void attachItem(WindowItemView item, WindowData window, boolean useDelay, boolean postAdd) {
        // The view may come from the pool bound to another window, so it is reset and rewired to
        // this container before binding.
        item.setDebugOverlay(debugOverlay);
        item.reset();
        item.setCallback(this);
        item.setActive(true);

        boolean firstItem = false;
        boolean preloaded = false;

        // During the first layout with an enter animation waiting, the current window is bound at
        // once with the placeholder and, for a nonzero contentType, the stored bitmap, so the
        // entering card shows content immediately. preloaded becomes true when a placeholder
        // exists, which skips the snapshot load below.
        if (firstLayout && pendingEnter && window.isCurrent) {
            item.bind(window, false);
            item.setFocusedItem(true);
            preloaded = backgroundDrawer.getPlaceholder() != null;
            item.setPlaceholder(backgroundDrawer.getPlaceholder(), true);

            if (item.getWindowData().contentType != 0) {
                item.setSnapshot(WindowDataStore.getInstance().getBitmap(true, window.windowId, false));
            }

            firstItem = true;
        }

        // Launch items, rebuild restores and preloaded cards do not start a snapshot load here.
        if (!window.isLaunchItem && !restoring && !preloaded) {
            // before the first draw, defer loading the snapshot
            if (preDrawDone || window.isCurrent) {
                item.bind(window, false);
                WindowDataStore.getInstance().loadSnapshot(window);
                firstItem = true;
            } else {
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        WindowDataStore.getInstance().loadSnapshot(window);
                    }
                };

                // The second bind argument is true only on this deferred path, where the load is
                // left to pendingAction.
                item.bind(window, true);
                firstItem = true;
            }
        }

        // This binds only when neither branch above has bound the window.
        if (!firstItem) {
            item.bind(window, false);
        }

        // An insert position of -1 appends. The loop finds the first child whose model index is
        // larger, which keeps children in model order. For example, children at model indices 0, 2
        // and 5 plus a new window at index 3 give insert = 2. A window that is not in the model is
        // appended.
        int insert = -1;
        int focusedIndex = model.indexOf(window);

        // insert in model order:
        if (focusedIndex != -1) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                WindowItemView iv = (WindowItemView) child;
                WindowData iter = iv.getWindowData();

                int iterIndex = model.indexOf(iter);
                if (focusedIndex < iterIndex) {
                    insert = i;
                    break;
                }
            }
        }

        // Fast path after the first layout. The item is attached, measured and laid out here to
        // the same card or cell rect that onLayout uses, so it appears this frame without waiting
        // for a layout pass. The bounds extend upward by the item's top offset.
        if (!useDelay && !firstLayout) {
            int topWidth = item.getTopOffset();
            tmpPadding.set(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(),
                    item.getPaddingBottom());

            int width, height;
            Rect bounds = tmpRect;

            if (!gridMode) {
                width = linearLayout.cardRect.width()
                    + tmpPadding.left + tmpPadding.right;

                height = linearLayout.cardRect.height()
                    + tmpPadding.top + tmpPadding.bottom + (item.isCompact() ? 0 : topWidth);

                bounds.set(linearLayout.cardRect.left - tmpPadding.left,
                        linearLayout.cardRect.top - tmpPadding.top - topWidth,
                        linearLayout.cardRect.right + tmpPadding.right,
                        linearLayout.cardRect.bottom + tmpPadding.bottom);

            } else {
                width = gridLayout.cellRect.width()
                + tmpPadding.left + tmpPadding.right;

                height = gridLayout.cellRect.height()
                + tmpPadding.top + tmpPadding.bottom + (item.isCompact() ? 0 : topWidth);

                bounds.set(gridLayout.cellRect.left - tmpPadding.left, gridLayout.cellRect.top
                        - tmpPadding.top - topWidth, gridLayout.cellRect.right
                        + tmpPadding.right, gridLayout.cellRect.bottom + tmpPadding.bottom);
            }

            // attachViewToParent does not request layout, which is why the explicit measure and
            // layout follow.
            attachViewToParent(item, insert, item.getLayoutParams());

            // With postAdd, measuring is skipped when the size already matches; otherwise the view
            // is always re-measured.
            if (!postAdd || (item.getWidth() != width || item.getHeight() != height)) {
                int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

                item.measure(newWidthSpec, newHeightSpec);
            }

            if (!postAdd || (item.getLeft() != bounds.left || item.getTop() != bounds.top
                    || item.getBottom() != bounds.bottom || item.getRight() != bounds.right)) {
                item.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }

            // The pivot is set to the card's centre so the add animation is anchored there.
            if (postAdd) {
                ViewAlphaUtils.setPivotX((View)item,  item.getWidth() / 2);
                ViewAlphaUtils.setPivotY((View)item,  item.getHeight() / 2);
                item.startAddAnimation();
            }

        } else {
            // Slow path. The item is removed from any other parent first, because addView requires
            // a parentless child; addView then requests a layout pass.
            detachFromParent(item);
            addView(item, insert);

            item.setNeedsUpdate(true);
        }

        item.invalidate();

        // The last launch item in child order is moved to the end of the child list, so it draws
        // above all other cards.
        View top = null;

        for (int i = 0; i < getChildCount(); i++) {
            WindowItemView test = (WindowItemView)getChildAt(i);
            if (test.getWindowData().isLaunchItem) {
                top = test;
            }
        }

        if (top != null) {
            bringChildToFront(top);
        }
    }

    /**
     * Removes the child from whichever ViewGroup holds it; this does nothing for null or
     * parentless views.
     */
    void detachFromParent(View child) {
        if (child != null && child.getParent() != null) {
            ((ViewGroup)child.getParent()).removeView(child);
        }
    }

    /**
     * 模型中移除窗口后回收对应的视图并刷新布局；被移除的是当前窗口时通知新的当前窗口。
     */
    @Override
    public void onItemRemoved(WindowModel winModel, WindowData window) {
        // The view is looked up by identity and recycled under its mode/incognito key, if one is
        // attached.
        WindowItemView item = findItemView(window);
        if (item != null) {
            viewPool.recycle(item, getItemState(item.getWindowData()));
        }

        callback.onItemRemovedFromModel(window);

        refreshLayout(true);
        requestRedraw(350);

        // The removed data still carries its isCurrent flag, which is how the model's replacement
        // current window gets its onBecomeCurrent notification.
        if (window.isCurrent) {
            WindowData newFocused = model.getCurrent();
            if (newFocused != null) {
                WindowItemView focusedItem = findItemView(newFocused);
                if (focusedItem != null) {
                    focusedItem.onBecomeCurrent();
                }
            }
        }

        // Reaching zero windows ends the switcher through the host's onEnterDone.
        if (model.getCount() == 0) {
            callback.onEnterDone();
        }
    }

    public void setModel(WindowModel model) {
        this.model = model;
        this.model.setListener(this);
    }

    /**
     * Item views call back here to draw the shared background, so backgroundDrawer must be set
     * before items draw.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        backgroundDrawer.draw(canvas);
    }

    /**
     * Walks the windows from last to first. Each computeState call receives the state of the
     * window after it, so a card's stack position depends on the cards above it. minMax[0] gets
     * the highest visible index and minMax[1] the lowest. The first hidden window after a visible
     * one resets all earlier states and stops the walk. For example, 6 windows with 5, 4 and 3
     * visible give [5, 3] and true; with none visible the result is [-1, -1] and false.
     */
    boolean updateLinearStates(ArrayList<LinearItemState> states,
                               ArrayList<WindowData> winds, float scroll, int[] minMax) {
        if (states.size() < winds.size()) {
            for (int i = states.size(); i < winds.size(); i++) {
                states.add(new LinearItemState());
            }
        } else if (states.size() > winds.size()) {
            states.subList(0, winds.size());
        }

        LinearItemState prev = null;
        int maxVisible = -1;
        int minVisible = -1;

        for (int i = winds.size() - 1; i >= 0; i--) {
            LinearItemState state = states.get(i);
            WindowData wind = winds.get(i);

            // The returned state becomes prev for the next lower index.
            prev = linearLayout.computeState(wind, scroll, state, prev);

            if (prev.visible) {
                maxVisible = maxVisible < 0 ? i : maxVisible;
                minVisible = i;
            } else if (minVisible != -1) {
                for (int j = i; j >= 0; --j) {
                    states.get(j).reset();
                }
                break;
            }
        }

        if (minMax != null) {
            minMax[0] = maxVisible;
            minMax[1] = minVisible;
        }

        return (maxVisible != -1 && minVisible != -1);
    }

    /**
     * Same visible-range scan as updateLinearStates, except that each grid cell's state is
     * computed on its own, without chaining the previous state.
     */
    boolean updateGridStates(ArrayList<GridItemState> states,
                               ArrayList<WindowData> winds, int scroll, int[] minMax) {
        if (states.size() < winds.size()) {
            for (int i = states.size(); i < winds.size(); i++) {
                states.add(new GridItemState());
            }
        } else if (states.size() > winds.size()) {
            states.subList(0, winds.size());
        }

        int maxVisible = -1;
        int minVisible = -1;

        for (int i = winds.size() - 1; i >= 0; i--) {
            GridItemState state = states.get(i);
            WindowData wind = winds.get(i);

            state = gridLayout.computeState(model, wind, scroll, state);

            if (state.visible) {
                maxVisible = maxVisible < 0 ? i : maxVisible;
                minVisible = i;
            } else if (minVisible != -1) {
                for (int j = i; j >= 0; --j) {
                    states.get(j).reset();
                }
                break;
            }
        }

        if (minMax != null) {
            minMax[0] = maxVisible;
            minMax[1] = minVisible;
        }

        return (maxVisible != -1 && minVisible != -1);
    }

    @Override
    public void onDragOffset(int d) {
        if (firstLayout) {
            if (callback != null) {
                callback.onOffsetChanged(d);
            }
        }
    }

    /**
     * Opens the current window full screen. If no child shows it yet, the method scrolls it into
     * view, or, in linear mode, creates a launch copy (or, in grid mode with createNew, a new
     * window), then calls itself again. Once a focused child exists, it marks the child full
     * screen, stores its start state in params, notifies the host and queues the close animation
     * for the next onLayout.
     */
    public void startLaunchAnimation(TransitionParams.CloseTransition params) {
        // Right after initScroller the layout has no window list yet, so launching is refused
        // until refreshLayout runs.
        if (layoutPending) {
            WindowController.getInstance().log("layout changed");
            return;
        }

        final TransitionParams.CloseTransition launch = params;

        // Flings and bounce-back animations are stopped so the scroll position stays fixed during
        // the launch.
        if (gridMode) {
            gridScroller.stopScroller();
            gridScroller.stopBoundScrollAnimation();
        } else {
            linearScroller.stopScroller();
            linearScroller.stopBoundScrollAnimation();
        }

        int count = getChildCount();
        WindowItemView focused = null;

        for (int i = 0; i < count; i++) {
            WindowItemView item = (WindowItemView) getChildAt(i);
            if (item.getWindowData().isCurrent) {
                focused = item;
                break;
            }
        }

        if (focused == null) {
            final WindowData window = model.getCurrent();
            if (window == null) {
                WindowController.getInstance().log("launchItem == null");
                return;
            }

            if (!gridMode) {
                float scroll = linearLayout.getScrollForWindow(window);
                // Scrolling is needed only when the window's position lies below the current stack
                // scroll. For example, a window at 2.0 with the stack at 3.5 animates the stack to
                // 1.5 and then retries; on the retry 2.0 is not below 1.5, so the launch copy path
                // is taken.
                boolean needScroll = scroll < linearScroller.getStackScroll();

                if (!needScroll) {
                    model.clearCurrent();
                    // The copy shares the id, title, url and contentType, is the only current
                    // window after clearCurrent, and is not added to the model here. Its
                    // fromScroll is always false, because this branch runs only when needScroll is
                    // false.
                    WindowData w = new WindowData();

                    w.title = window.title;
                    w.url = window.url;
                    w.windowId = window.windowId;
                    w.contentType = window.contentType;
                    w.isCurrent = true;
                    w.isLaunchItem = true;
                    w.fromScroll = needScroll;

                    acquireItemView(w);
                    startLaunchAnimation(params);
                } else {
                    linearScroller.animateScroll(linearScroller.getStackScroll(), scroll - 0.5f, new Runnable() {
                        @Override
                        public void run() {
                            startLaunchAnimation(launch);
                        }
                    }, app.scrollInterpolator, 0);
                }

                return;
            }

            // In grid mode with createNew, a fresh model window becomes current and gets a view
            // before the retry.
            if (params.createNew) {
                model.clearCurrent();
                WindowData w = model.addWindow();
                w.isCurrent = true;

                acquireItemView(w);
                startLaunchAnimation(params);
                return;
            }

            // Otherwise the grid scrolls to the window's position and retries when the scroll
            // animation ends.
            int progress = gridScroller.getStackScroll();
            int newScroll = gridLayout.getScrollForWindow(window);

            gridScroller.animateScroll(progress, newScroll,
                    new Runnable() {
                        @Override
                        public void run() {
                            startLaunchAnimation(launch);
                        }
                    }, app.scrollInterpolator, 0);

            return;
        }

        // The requested layout reaches onLayout, where hasPendingDrop (set at the end of this
        // method) starts the close animation.
        requestLayout();

        int focusedIndex = -1;

        WindowData focusedData = null;

        for (int i = 0; i < count; i++) {
            WindowItemView item = (WindowItemView) getChildAt(i);

            if (item.getWindowData().isCurrent) {
                item.setFocusedItem(true);
                focusedData = item.getWindowData();
                // Despite its name, this holds the window's windowId, which is later written to
                // params.windowId and used as the bitmap key.
                focusedIndex = focusedData.windowId;
                item.fullScreen = true;

                WindowDataStore.getInstance().invalidateSnapshot(focusedData);

                // show the placeholder background if the window has no snapshot yet
                boolean needBg = !WindowController.getInstance().hasSnapshot(focusedData.windowId)
                    && backgroundDrawer.getPlaceholder() != null
                    && !item.getWindowData().isLaunchItem;

                item.setPlaceholder(needBg ? backgroundDrawer.getPlaceholder() : null, false);
                if (item.getWindowData().contentType != 0) {
                    item.setSnapshot(WindowDataStore.getInstance().getBitmap(true,
                            focusedIndex, false));
                }

                // A fresh snapshot is requested only when no placeholder is shown.
                if (!needBg) {
                    WindowDataStore.getInstance().requestSnapshot(item.getWindowData());
                }

                if (!gridMode) {
                    params.linearState = new LinearItemState();

                    // Launch copies are not in the layout's window list, so their start state is
                    // built from the card rect moved by the view's current translationY.
                    if (!item.getWindowData().isLaunchItem) {
                        linearLayout.computeState(item.getWindowData(), linearScroller.getStackScroll(),
                                params.linearState, null);
                    } else {
                        params.linearState.translationY = (int) ViewAlphaUtils.getTranslationY(item);
                        params.linearState.bounds = new Rect(linearLayout.cardRect);
                        params.linearState.bounds.offset(0, params.linearState.translationY);
                    }

                } else {
                    params.gridState = new GridItemState();
                    gridLayout.computeState(model, item.getWindowData(), gridScroller.getStackScroll(),
                            params.gridState, item.getWindowData().isLaunchItem);

                }
            }
        }

        params.windowId = focusedIndex;
        final WindowData launchedWinData = focusedData;

        // params.animation must be non-null by this point, because the end action below is added
        // to it.
        callback.onCloseRequested(params);

        params.animation.addEndAction(new Runnable() {
            @Override
            public void run() {
                WindowDataStore.getInstance().onLaunched(launchedWinData);
            }
        });

        hasPendingDrop = true;
        pendingDropParams = params;
    }

    /**
     * Locks the container and starts an exit animation on every child, from last to first. The
     * child index of the current window (0 if none) is passed as focusedIndex. When the animation
     * ends, the container unlocks, every child is recycled and every window's snapshot is
     * released.
     */
    void startCloseAnimation(final TransitionParams.CloseTransition params) {
        setLocked(true);

        if (model.getCount() > 0) {
            int childCount = getChildCount();

            int focusedIndex = 0;
            for (int i = 0; i < childCount; i++) {
                WindowItemView item = (WindowItemView) getChildAt(i);
                if (item.getWindowData().isCurrent) {
                    focusedIndex = i;
                    break;
                }
            }

            for (int i = childCount - 1; i >= 0; i--) {
                WindowItemView item = (WindowItemView) getChildAt(i);

                // One params object serves all children, with index overwritten on each iteration
                // before the child's animate call.
                params.index = i;
                params.focusedIndex = focusedIndex;
                params.containerBottom = getBottom();

                if (!gridMode) {
                    item.animateLinearExit(params);
                } else {
                    item.animateGridExit(params);
                }
            }

            // The end action runs syncChildren before notifyRebuildDone, so the views go back to
            // the pool before their snapshots are released.
            params.animation.addEndAction(new Runnable() {
                @Override
                public void run() {
                    setLocked(false);

                    syncChildren.run();
                    notifyRebuildDone.run();
                }
            });
        }
    }

    public void setCallback(MultiWindowCallback callback) {
        this.callback = callback;
    }

    /**
     * Also reports blocked while a fresh layout still lacks its window list.
     */
    public boolean isInteractionBlocked() {
        return interactionBlocked || layoutPending;
    }

    /**
     * Tears down and recreates every child; initScroller re-reads app.gridMode, so this is also
     * how a mode change takes effect. Snapshots are retained and invalidated, finishRebuild is
     * rescheduled 300 ms out, and the rebuilding and recycleAll flags make the next onMeasure
     * repopulate the container from the pool.
     */
    public void rebuildChildren() {
        if (model != null) {
            for (int i = 0; i < model.getCount(); i++) {
                WindowData data = model.getWindows().get(i);
                WindowDataStore.getInstance().setRetained(data, true);
            }

            if (!gridMode) {
                linearScroller.stopScroller();
                linearScroller.stopBoundScrollAnimation();
            } else {
                gridScroller.stopScroller();
                gridScroller.stopBoundScrollAnimation();
            }

            // Cancelling first means repeated rebuilds push finishRebuild back instead of stacking
            // several runs.
            removeCallbacks(finishRebuild);
            postDelayed(finishRebuild, 300);
            restoring = true;
            recycleAll = true;
            rebuilding = true;

            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                // Index 0 is read on each pass: when recycling detaches the child through
                // removeItem, the next child shifts to index 0. removeAllViews afterwards clears
                // anything left over.
                WindowItemView item = (WindowItemView) getChildAt(0);
                if (item != null) {
                    viewPool.recycle(item, getItemState(item.getWindowData()));
                }
            }

            for (int i = 0; i < model.getCount(); i++) {
                WindowData data = model.getWindows().get(i);
                WindowDataStore.getInstance().invalidateSnapshot(data);
            }

            removeAllViews();
            initScroller();
        }
    }

    /**
     * Takes a view for a window outside updateChildren, using pool key -1. In linear mode it
     * applies the state from computeStateAt(1, 0, ...) with no delay; in grid mode it only
     * restores full opacity.
     */
    WindowItemView acquireItemView(WindowData window) {
        WindowItemView item = viewPool.acquire(window, -1);
        if (item != null) {
            if (!gridMode) {
                linearLayout.computeStateAt(1, 0, tmpDrawState, null, window.isIncognito());
                item.applyState(tmpDrawState, 0, null, null);
            } else {
                ViewAlphaUtils.setAlpha(item, 1.0f);
            }

        }
        return item;
    }

    @Override
    public void attachItem(Object item, Object window, boolean postLayout, boolean postAdd) {
        WindowItemView winView = (WindowItemView)item;
        WindowData data = (WindowData)window;
        attachItem(winView, data, postLayout, postAdd);
    }

    @Override
    public void onItemUpdated(WindowItemView view) {
        // When a relayout is already pending, requestRedraw has invalidated already, so no second
        // invalidate is needed.
        if (!needsRelayout) {
            invalidate();
        }
    }

    /**
     * Set by requestRedraw and cleared at the end of updateChildren.
     */
    boolean needsRelayout;

    @Override
    public void onGridSizeChanged(int numColumns, int cellSize, Rect cells) {
        // Ignored in linear mode, where gridLayout is not created by initScroller.
        if (gridMode) {
            gridLayout.applyGridSize(numColumns, cellSize, cells);
        }
    }

    @Override
    public void removeItem(Object view) {
        WindowItemView item = (WindowItemView) view;
        removeItem(item);
    }

    /**
     * Pushes the model's window list into the active layout. bound clamps the scroll into the new
     * range. Clearing layoutPending re-enables launches and touch.
     */
    public void refreshLayout(boolean bound) {
        if (gridMode) {
            gridLayout.setWindows(model.getWindows());
            if (bound) {
                gridScroller.boundScroll();
            }
        } else {
            linearLayout.setWindows(model.getWindows());
            if (bound) {
                linearScroller.boundScroll();
            }
        }

        layoutPending = false;
    }

    public WindowItemView newItemView(Context c) {
        WindowItemView view = new WindowItemView(c);
        view.setDebugOverlay(debugOverlay);
        return view;
    }

    /**
     * Maps a point in this container's coordinates into the view's untransformed local space,
     * undoing its translation, scale and rotation through the inverted matrix, and reports whether
     * the point falls inside the view's laid-out size. For example, with no transform and no
     * scroll, a view at (100, 200) maps touch (150, 260) to (50, 60). If the matrix cannot be
     * inverted, inverse stays the identity.
     */
    public boolean mapTouchToView(float x, float y, View view, PointF mapped) {
        Matrix matrix = view.getMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);

        x = getScrollX() + x - view.getLeft();
        y = getScrollY() + y - view.getTop();

        tmpMapPoints[0] = x;
        tmpMapPoints[1] = y;
        inverse.mapPoints(tmpMapPoints);

        boolean b = tmpMapPoints[0] >= 0
                && tmpMapPoints[0] < view.getRight() - view.getLeft()
                && tmpMapPoints[1] >= 0
                && tmpMapPoints[1] < view.getBottom() - view.getTop();

        if (b && mapped != null) {
            mapped.x = tmpMapPoints[0];
            mapped.y = tmpMapPoints[1];
        }

        return b;
    }

    /** Recycles every child back into the view pool. */
    Runnable syncChildren = new Runnable() {
        @Override
        public void run() {
            // Walking downward keeps the indices not yet visited valid when recycling removes a
            // child.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                WindowItemView item = (WindowItemView) getChildAt(i);
                viewPool.recycle(item, getItemState(item.getWindowData()));
            }
        }
    };

    float[] tmpMapPoints = new float[2];
    /**
     * Runs 300 ms after rebuildChildren. It ends restoring, loads every window's snapshot, forces
     * a relayout and finally clears rebuilding.
     */
    Runnable finishRebuild = new Runnable() {
        @Override
        public void run() {
            restoring = false;
            for (int i = 0; i < model.getCount(); i++) {
                WindowDataStore.getInstance().loadSnapshot(model.getWindows().get(i));
            }

            invalidateNow();
            rebuilding = false;
        }
    };

    /**
     * Despite its name, it only releases every window's snapshot; it runs after the close
     * animation has recycled the children.
     */
    Runnable notifyRebuildDone = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < model.getCount(); i++) {
                WindowDataStore.getInstance().releaseSnapshot(model.getWindows().get(i));
            }
        }
    };

    /** Clips the bottom of each stacked card where the next stacked card covers it (linear mode only). */
    void updateClipping() {
        // For each stacked child except the last, the next stacked child's origin is mapped into
        // this container and then into the current child's local space. The clip is current height
        // minus that y minus the next child's top padding minus 1. For example, 800 − 300 − 20 − 1
        // = 479. The top child is never clipped, and full-screen children keep their clip.
        if (!gridMode) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount - 1; i++) {
                WindowItemView current = (WindowItemView) getChildAt(i);
                int clipping = 0;

                if (current.isStacked()) {
                    int k = i;

                    WindowItemView next = null;

                    while (k < getChildCount()) {
                        // Once k passes the end, getChildAt returns null and the loop stops with
                        // no next card.
                        next = (WindowItemView) getChildAt(++k);

                        if (next != null && next.isStacked()) {
                            break;
                        } else {
                            next = null;
                        }
                    }

                    if (next != null) {
                        tmpPoint[0] = 0;
                        tmpPoint[1] = 0;

                        WindowTransforms.mapToAncestor(next, this, tmpPoint, false);
                        tmpMatrix = new Matrix();
                        WindowTransforms.mapFromAncestor(current, this, tmpPoint, tmpMatrix);

                        clipping = (int) Math.floor(current.getMeasuredHeight() - tmpPoint[1]
                                - next.getPaddingTop() - 1);
                    }
                }

                if (!current.isFullScreen()) {
                    current.getContentView().setClipBottom(clipping);
                }
            }

            if (getChildCount() > 0) {
                WindowItemView current = (WindowItemView) getChildAt(getChildCount() - 1);

                if (!current.isFullScreen()) {
                    current.getContentView().setClipBottom(0);
                }
            }

            // Clearing this lets invalidateOnce invalidate again on the next animation frame.
            pendingInvalidate = false;
        }
    }

    float[] tmpPoint = new float[2];


    @Override
    public void computeScroll() {
        if (gridMode) {
            gridScroller.computeScroll();
        } else {
            linearScroller.computeScroll();
        }

        updateChildren();
        updateClipping();
    }

    /**
     * Does nothing unless needsRelayout is set. Otherwise it computes states for all windows and
     * the visible index range, recycles non-launch children outside that range, keeps the others
     * by window, acquires views for uncovered visible windows, and applies every state with
     * pendingDelay. Returns true when a pass ran.
     */
    boolean updateChildren() {
        if (needsRelayout) {
            ArrayList<WindowData> vals = model.getWindows();
            boolean bool = false;
            int[] minMax = tmpIndices;

            if (!gridMode) {
                float progress = linearScroller.getStackScroll();
                bool = updateLinearStates(linearStates, vals, progress, minMax);
            } else {
                int progress = gridScroller.getStackScroll();
                bool = updateGridStates(gridStates, vals, progress, minMax);
            }

            // The map is rebuilt on every pass, so it holds only children that are attached and in
            // range right now.
            reusedViews.clear();

            for (int i = getChildCount() - 1; i >= 0; i--) {
                WindowItemView item = (WindowItemView) getChildAt(i);
                WindowData data = item.getWindowData();

                if (!data.isLaunchItem) {
                    int index = model.indexOf(data);

                    if (!(minMax[1] <= index && index <= minMax[0])) {
                        // out of the visible range: recycle
                        viewPool.recycle(item, getItemState(data));
                    } else {
                        reusedViews.put(data, item);
                    }
                }
            }

            // The loop runs from the highest visible index down and is skipped entirely when no
            // window is visible.
            for (int i = minMax[0]; bool && i >= minMax[1]; i--) {
                WindowData data = vals.get(i);

                if (data.isLaunchItem) {
                    continue;
                }

                // During a rebuild every view is taken fresh, even if a matching one is still
                // attached.
                WindowItemView item = recycleAll ? null : reusedViews.get(data);

                if (!gridMode) {
                    LinearItemState state = linearStates.get(i);
                    int index = model.indexOf(data);

                    if (item == null) {
                        item = viewPool.acquire(data, getItemState(data));

                        if (item == null) {
                            continue;
                        }

                        // With a pending delay, a new card first jumps to a start state,
                        // computeStateAt(0, ...) when its offset is at most 0 and
                        // computeStateAt(1, ...) otherwise, then animates to its real state after
                        // the delay.
                        if (pendingDelay > 0) {
                            if (Float.compare(state.offset, 0) <= 0) {
                                linearLayout.computeStateAt(0, 0, tmpDrawState, null, data.isIncognito());
                            } else {
                                linearLayout.computeStateAt(1, 0, tmpDrawState, null, data.isIncognito());
                            }

                            item.applyState(tmpDrawState, 0, null, null);
                        }
                    }

                    // settleAction unlocks the container, and frameListener invalidates on each
                    // animation frame.
                    item.applyState(linearStates.get(index), pendingDelay, settleAction, frameListener);
                } else {

                    final int index = model.indexOf(data);
                    GridItemState state = gridStates.get(i);

                    if (item == null) {
                        item = viewPool.acquire(data, getItemState(data));

                        if (item == null) {
                            continue;
                        }

                        int progress = gridScroller.getStackScroll();

                        if (pendingDelay > 0) {
                            // topEdge is the cell's top relative to the scroll position; a value
                            // at or above zero picks the true start state.
                            int topEdge = state.top - progress;
                            if (topEdge <= 0) {
                                gridLayout.setInitialState(tmpGridState, true);
                            } else {
                                gridLayout.setInitialState(tmpGridState, false);
                            }

                            item.applyState(tmpGridState, 0, null, null);
                        }
                    }

                    item.applyState(gridStates.get(index), pendingDelay, settleAction, null);
                }
            }

            // Resetting here consumes the requested delay, so only this pass's newly placed items
            // animate with it.
            pendingDelay = 0;
            pendingInvalidate = true;
            needsRelayout = false;
            recycleAll = false;
            return true;
        }

        return false;
    }

    /**
     * Scratch map from window to its still-valid child view, refilled on every updateChildren
     * pass.
     */
    HashMap<WindowData, WindowItemView> reusedViews = new HashMap<WindowData, WindowItemView>();
    int[] tmpIndices = new int[2];

    @Override
    public void onScrollUpdate(float val) {
        invalidateNow();
        ViewAlphaUtils.postInvalidateOnAnimation(this);
    }

    @Override
    public int getItemWidth(WindowItemView item) {
        // Width of a card in the active mode.
        return gridMode ? gridLayout.itemWidth : linearLayout.cardRect.width();
    }

    /**
     * Invalidates only when pendingInvalidate is false, meaning updateClipping has run since the
     * last updateChildren; frame callbacks between the two are dropped.
     */
    public void invalidateOnce() {
        if (!pendingInvalidate) {
            invalidate();
            pendingInvalidate = false;
        }
    }

    boolean pendingInvalidate = true;
    /**
     * Passed to applyState as the settle action; it unlocks the container and unblocks touch.
     */
    Runnable settleAction = new Runnable() {
        @Override
        public void run() {
            setLocked(false);
        }
    };


    /**
     * Installed on linear item animations and on open transitions; every animation frame goes
     * through invalidateOnce.
     */
    FrameAnimator.FrameListener frameListener = new FrameAnimator.FrameListener() {
        @Override
        public void onFrame(float delta) {
            invalidateOnce();
        }
    };

    /**
     * ViewGroup 测量入口。计算 viewBounds、contentBounds 并交给 LinearStackLayout / GridLayout，
     * 首次布局或重建时刷新布局与子视图，然后逐子视图 measure。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (viewBounds == null) {
            viewBounds = new Rect();
        }
        viewBounds.set(0, 0, width, height);

        if (contentBounds == null) {
            contentBounds = new Rect();
        }
        contentBounds.set(viewBounds);

        // For example, with a height of 2000 and a 150-pixel toolbar at the bottom, contentBounds
        // spans 0 to 1850.
        if (app.toolbarOnTop) {
            // top toolbar
            contentBounds.top += app.toolbarHeight;
        } else {
            // bottom toolbar
            contentBounds.bottom -= app.toolbarHeight;
        }

        if (gridMode) {
            gridLayout.setBounds(viewBounds, contentBounds);
            // Snapshots are sized to the card or cell so they fill it without rescaling.
            WindowDataStore.getInstance().setSnapshotSize(gridLayout.itemWidth,
                    gridLayout.itemHeight);
        } else {
            linearLayout.setBounds(viewBounds, contentBounds);
            WindowDataStore.getInstance().setSnapshotSize(linearLayout.cardRect.width(),
                    linearLayout.cardRect.height());
        }

        if (firstLayout && notified && callback != null) {
            callback.onReady();
            notified = false;
        }

        // On the first layout and during a rebuild, the window list is pushed, the scroll is reset
        // and children are created right away, so the loop below has views to measure. The scroll
        // is clamped only during a rebuild.
        if (firstLayout || rebuilding) {
            refreshLayout(rebuilding);

            if (gridMode) {
                gridScroller.setStackScrollToInitialState();
            } else {
                linearScroller.setStackScrollToInitialState();
            }

            invalidateNow();
            updateChildren();
        }

        for (int i = 0; i < getChildCount(); i++) {
            WindowItemView item = (WindowItemView) getChildAt(i);
            if (item.getBackground() != null) {
                item.getBackground().getPadding(tmpPadding);
            } else {
                tmpPadding.setEmpty();
            }

            int spacing = app.itemSpacing;

            // Full-screen cards are sized to fullScreenRect plus padding scaled by app.scale, plus
            // spacing × scale unless compact. For example, spacing 10 and scale 3 add 30 pixels of
            // height.
            if (item.isFullScreen()) {
                int cropHeight = 0;
                if (!item.isCompact()) {
                    cropHeight = (int)(spacing * app.scale);
                }

                scalePadding(tmpPadding);
                item.setPadding(tmpPadding.left, tmpPadding.top, tmpPadding.right, tmpPadding.bottom);
                item.measure(
                        MeasureSpec.makeMeasureSpec( app.fullScreenRect.width()
                                + tmpPadding.left + tmpPadding.right, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cropHeight
                                + app.fullScreenRect.height() + tmpPadding.top + tmpPadding.bottom, MeasureSpec.EXACTLY));
            } else {
                item.setPadding(tmpPadding.left, tmpPadding.top, tmpPadding.right, tmpPadding.bottom);
                int widthSpec, heightSpec;

                if (gridMode) {
                    widthSpec = MeasureSpec.makeMeasureSpec(gridLayout.cellRect.width()
                            + tmpPadding.left + tmpPadding.right, MeasureSpec.EXACTLY);

                    heightSpec = MeasureSpec.makeMeasureSpec(gridLayout.cellRect.height()
                            + tmpPadding.top + tmpPadding.bottom + (item.isCompact() ? 0 : spacing), MeasureSpec.EXACTLY);
                } else {

                    widthSpec = MeasureSpec.makeMeasureSpec(linearLayout.cardRect.width()
                            + tmpPadding.left + tmpPadding.right, MeasureSpec.EXACTLY);

                    heightSpec = MeasureSpec.makeMeasureSpec(linearLayout.cardRect.height()
                            + tmpPadding.top + tmpPadding.bottom  + (item.isCompact() ? 0 : spacing), MeasureSpec.EXACTLY);
                }

                item.measure(widthSpec, heightSpec);
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * The compound assignment truncates each side to int, so 5 × 2.5 becomes 12.
     */
    void scalePadding(Rect padding) {
        float density = app.scale;
        padding.left *= density;
        padding.top *= density;
        padding.bottom *= density;
        padding.right *= density;
    }

    /**
     * ViewGroup 布局入口。全屏子视图按自身测量尺寸定位，其余按布局计算的 bounds 定位。
     * 首次布局时执行挂起的入场动画，有挂起的退场参数时执行退场动画。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            WindowItemView child = (WindowItemView) getChildAt(i);
            View view = child;

            tmpPadding.set(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom());

            int widthOffset = child.getTopOffset();

            // Places the full-screen card so its content area, inside the padding and top offset,
            // starts at the container's origin.
            if (child.isFullScreen()) {
                child.layout(-tmpPadding.left, -tmpPadding.top - widthOffset,
                        child.getMeasuredWidth() - tmpPadding.left, child.getMeasuredHeight()
                            - tmpPadding.top);

            } else {
                // Every non-full-screen card gets the same card or cell rect, widened by its
                // padding and raised by its top offset.
                if (gridMode) {
                    child.layout(gridLayout.cellRect.left - tmpPadding.left,
                            gridLayout.cellRect.top - tmpPadding.top - widthOffset,
                            gridLayout.cellRect.right + tmpPadding.right,
                            gridLayout.cellRect.bottom + tmpPadding.bottom);

                } else {
                    child.layout(linearLayout.cardRect.left - tmpPadding.left,
                            linearLayout.cardRect.top - tmpPadding.top - widthOffset,
                            linearLayout.cardRect.right + tmpPadding.right,
                            linearLayout.cardRect.bottom + tmpPadding.bottom);
                }
            }
        }

        // The enter animation waits until here, so every child has a measured size and position
        // before it starts.
        if (firstLayout) {
            firstLayout = false;
            applyPendingOpen();
        }

        if (hasPendingDrop) {
            hasPendingDrop = false;
            startCloseAnimation(pendingDropParams);
        }
    }

    /** Temp states reused by updateChildren() and acquireItemView(). */
    LinearItemState tmpDrawState = new LinearItemState();
    GridItemState tmpGridState = new GridItemState();

    /** Matrix used by updateClipping(). */
    Matrix tmpMatrix = new Matrix();

    /**
     * Locking always blocks touch and unlocking always unblocks it; the two flags move together.
     */
    public void setLocked(boolean val) {
        locked = val;
        interactionBlocked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Starts the enter animation queued before the first layout, at most once.
     */
    void applyPendingOpen() {
        if (pendingEnter) {
            startOpenAnimation(pendingEnterParams);
            pendingEnter = false;
            pendingEnterParams = null;
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    /**
     * Before the first layout, only the params are stored. Afterwards, the container locks and
     * computes each child's target state at the current scroll. It writes the per-child fields
     * into the shared params and starts the enter animation on every child from last to first. The
     * animation's end unblocks touch, so params.animation must be non-null.
     */
    public void startOpenAnimation(final TransitionParams.OpenTransition params) {
        if (firstLayout) {
            pendingEnter = true;
            pendingEnterParams = params;
        } else {
            if (model.getCount() > 0) {
                int childCount = getChildCount();

                int focusedIndex = 0;
                for (int i = 0; i < childCount; i++) {
                    WindowItemView item = (WindowItemView) getChildAt(i);
                    if (item.getWindowData().isCurrent) {
                        focusedIndex = i;
                        break;
                    }
                }

                setLocked(true);

                for (int i = childCount - 1; i >= 0; i--) {
                    WindowItemView item = (WindowItemView) getChildAt(i);
                    WindowData window = item.getWindowData();

                    if (!gridMode) {
                        params.linearState = new LinearItemState();
                        params.targetRect = linearLayout.cardRect;

                        linearLayout.computeState(window, linearScroller.getStackScroll(), params.linearState, null);
                    } else {
                        params.gridState = new GridItemState();
                        params.targetRect = gridLayout.cellRect;

                        gridLayout.computeState(model, window, gridScroller.getStackScroll(), params.gridState);
                    }

                    params.index = i;
                    params.count = childCount;
                    params.focusedIndex = focusedIndex;
                    params.frameListener = frameListener;
                    params.containerBottom = getBottom();

                    if (!gridMode) {
                        item.animateLinearEnter(params);
                    } else {
                        item.animateGridEnter(params);
                    }
                }

                params.animation.addEndAction(new Runnable() {
                    @Override
                    public void run() {
                        interactionBlocked = false;
                        setLocked(false);
                    }
                });
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While blocked, every touch is intercepted and then consumed by onTouchEvent, so neither
        // the children nor the scroller see it.
        return interactionBlocked ? true : (gridMode ? gridTouchHandler.onInterceptTouchEvent(event) : linearTouchHandler.onInterceptTouchEvent(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interactionBlocked ? true : (gridMode ? gridTouchHandler.onTouchEvent(event) : linearTouchHandler.onTouchEvent(event));
    }

    /**
     * True until the end of the first onLayout; many paths check it to defer or skip work.
     */
    boolean firstLayout = true;

    /**
     * Creates only the layout, scroller and touch handler for the current mode. Setting
     * layoutPending keeps launches and touch off until refreshLayout supplies the window list.
     */
    void initScroller() {
        gridMode = app.gridMode;

        if (!gridMode) {
            linearLayout = new LinearStackLayout(app);
            linearScroller = new WindowContainerLinearScroller(getContext(), app, linearLayout);
            linearScroller.setCallbacks(this);
            linearTouchHandler = new LinearTouchHandler(getContext(), this, app,
                    linearScroller);
        } else {
            gridLayout = new GridLayout(app);
            gridScroller = new WindowContainerGridScroller(getContext(), app, gridLayout);
            gridScroller.setCallbacks(this);
            gridTouchHandler = new GridTouchHandler(getContext(), this, app, gridScroller);
        }

        layoutPending = true;
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Iterates over the pool's views, so cards that are not currently attached also switch
        // skin.
        for (WindowItemView view : viewPool.getAllViews()) {
            view.switchSkin();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Matches by reference, not equals, and returns null when no attached child shows the window.
     */
    public WindowItemView findItemView(WindowData item) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            WindowItemView view = (WindowItemView) getChildAt(i);
            if (view.getWindowData() == item) {
                return view;
            }
        }

        return null;
    }

    Rect tmpRect = new Rect();

    @Override
    public void onItemFocused(WindowData window) {
        WindowDataStore.getInstance().refreshSnapshot(window);
    }

    /**
     * item 被滑动关闭后解除锁定，并从模型中移除对应窗口。
     */
    @Override
    public void onItemDismissed(WindowItemView item) {
        // Unlocks after the swipe that onDragStart locked, then removes the dismissed window from
        // the model.
        setLocked(false);
        WindowData window = item.getWindowData();
        model.remove(window);
    }

    @Override
    public void onDragStart() {
        setLocked(true);
    }
}
