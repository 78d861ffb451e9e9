/*
 * A frame that holds a QBViewPager and an optional QBPageTab strip, and relays pager events to the
 * listeners set on it. init creates the pager and registers this frame as its page-change and
 * scroll listener, and the onPage and onScroll callbacks turn those events into PageListener and
 * PageScrollListener calls. The tab is built lazily: several setters call showTab(true), which
 * adds a fresh tab at the bottom of the frame, while addSideView instead places the tab in a
 * RelativeLayout row beside a side view. hasTab and tab form the state the tab methods check, so
 * calls such as setTabListener or getTabConfig do nothing or return null until a tab is shown.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.base.resource.UIResources;
import com.tencent.mtt.uifw2.base.ui.widget.PageTabStrip;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.UIConstants;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.PageListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.PageScrollListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.PagerEventListener;

public class TabbedViewPager extends QBFrameLayout implements QBViewPager.OnPageChangeListener,
        QBViewPager.OnPageScrollListener {
    /**
     * Pager index just before a change, recorded in onPageWillSelect and reported as the previous
     * page once the pager goes idle.
     */
    private int lastPosition;
    private QBViewPager viewPager;
    private QBPageTab tab;
    /**
     * Top and bottom margins given to a tab built by setTabVisible.
     */
    private int tabTopMargin;
    private int tabBottomMargin;
    private QBRelativeLayout tabContainer;
    /**
     * Hiding clears this flag but keeps the tab field, so hasTab, not tab != null, tells whether a
     * tab is shown.
     */
    private boolean hasTab = false;
    private int tabHeight = UIResources.Dimens.pageTabHeight;
    private int topOffset = UIResources.Dimens.pagerTopOffset;
    private PageListener pageListener;
    private PageScrollListener scrollListener;
    /**
     * Mode from the last setTabVisible call that showed a tab. It starts true, the value showTab
     * always passes.
     */
    private boolean tabAtBottom = true;

    public TabbedViewPager(Context context) {
        this(context, true);
    }

    public TabbedViewPager(Context context, boolean useSkin) {
        super(context, useSkin);
        init();
    }

    private void init() {
        this.viewPager = new QBViewPager(getContext(), null, skinConfig.useSkin);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setOverScrollEnabled(false);
        this.viewPager.setFadingEdgeEnabled(false);
        this.viewPager.setOnPageScrollListener(this);
        LayoutParams lp = new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the pager topOffset minus pagerTopInset below the top edge of the frame.
        lp.topMargin = (this.topOffset - UIResources.Dimens.pagerTopInset);
        addView(this.viewPager, lp);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.scrollListener != null) {
            this.scrollListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onScrollStateChanged(int oldState, int newState) {
        // A change from idle to dragging reports a scroll start. Any change to idle reports the
        // page change, and, coming from dragging, also the finished scroll offset.
        if ((oldState == QBViewPager.SCROLL_STATE_IDLE) && (newState == QBViewPager.SCROLL_STATE_DRAGGING)) {
            if (this.scrollListener != null) {
                this.scrollListener.onScrollStarted(viewPager.getCurrentItem());
            }

        } else if (newState == QBViewPager.SCROLL_STATE_IDLE) {
            // A settle that did not start from dragging, such as a programmatic scroll, skips
            // onScrollFinished but still reports the page change.
            if ((this.scrollListener != null) && (oldState == QBViewPager.SCROLL_STATE_DRAGGING)) {
                this.scrollListener.onScrollFinished(viewPager.getScrollX());
            }
            if (this.pageListener != null) {
                // The previous index comes from onPageWillSelect, and it is 0 if that method has
                // not yet run with a listener set.
                this.pageListener.onPageChanged(viewPager.getCurrentItem(), lastPosition);
            }
        }
    }

    public void setTabMargins(int left, int top, int right, int bottom) {
        // Creates the tab on demand. The margins are measured from the top-left.
        if (!hasTab) {
            showTab(true);
        }
        if (this.tab != null) {
            // A tab placed by addSideView has RelativeLayout params, so its margins change but the
            // gravity branch below is skipped.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();

            lp.leftMargin = left;
            lp.topMargin = top;
            lp.rightMargin = right;
            lp.bottomMargin = bottom;

            if (lp instanceof LayoutParams) {
                ((LayoutParams) lp).gravity = Gravity.TOP | Gravity.LEFT;
            }
            this.tab.requestLayout();
        }
    }

    /**
     * Builds a row of height tabHeight that holds the side view at the left for side 0, or at the
     * right for any other value, and the tab filling the rest. Each call adds a new row.
     */
    public void addSideView(View sideView, int side) {
        if (sideView == null) {
            return;
        }
        this.tabContainer = new QBRelativeLayout(getContext(), skinConfig.useSkin);
        // id 1: tab container, id 2: side view
        this.tabContainer.setId(1);

        // Index 0 puts the row before the pager in child and drawing order.
        addView(this.tabContainer, 0, new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, this.tabHeight));

        // An existing tab is taken out of its current parent so it can be re-parented into the container;
        // otherwise a tab is created and wired to the pager.
        if ((this.hasTab) && (this.tab != null)) {
            if (this.tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.tab.getParent()).removeView(this.tab);
            }
        } else {
            this.hasTab = true;
            this.tab = new QBPageTab(getContext(), skinConfig.useSkin);
            this.tab.setViewPager(this.viewPager);

            this.tab.setTabBackground("read_portal_title_bkg", UIConstants.DEFAULT_BG_TYPE);

            // A tab created here is also registered as a page-change listener of the pager.
            this.viewPager.addOnPageChangeListener(this.tab);
        }
        RelativeLayout.LayoutParams rp = null;
        // The side view keeps its width from any existing params, but its height always stretches
        // to the row.
        if (sideView.getLayoutParams() != null) {
            rp = new RelativeLayout.LayoutParams(sideView.getLayoutParams());
            rp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            rp = new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        if (side == 0) {
            // RelativeLayout treats any non-zero value as switching a parent-alignment rule on, so
            // 1 enables it.
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        } else {
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        }
        sideView.setId(2);
        sideView.setLayoutParams(rp);
        this.tabContainer.addView(sideView);

        rp = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, this.tabHeight);

        // The tab fills the space beside the side view (id 2).
        if (side == 0) {
            rp.addRule(RelativeLayout.RIGHT_OF, 2);
        } else {
            rp.addRule(RelativeLayout.LEFT_OF, 2);
        }
        this.tab.setLayoutParams(rp);
        this.tabContainer.addView(this.tab);
    }

    public void setViewPagerListener(QBViewPager.PagerCallback listener) {
        this.viewPager.setPagerCallback(listener);
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setScrollListener(PageScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setTabListener(TabbedViewPager.TabSelectListener listener) {
        // Ignored until a tab exists, so it must be called after the tab is shown.
        if ((this.hasTab) && (this.tab != null)) {
            this.tab.setTabSelectListener(listener);
        }
    }

    public void setPageChangeListener(PagerEventListener listener) {
        this.viewPager.setPagerEventListener(listener);
        // The pages' adapter is handed in here too: it hears its own page selections.
        if (listener instanceof QBPagerAdapter)
            this.viewPager.setAdapter((QBPagerAdapter) listener);
    }

    public void setTabVisible(boolean hasTab, boolean mode) {
        // Acts only when visibility or mode changes. Showing always builds a fresh tab at the
        // bottom for both modes. Hiding removes the tab only when it is a direct
        // child of this frame, not when it sits in the side-view container.
        if ((this.hasTab != hasTab) || (this.tabAtBottom != mode)) {
            this.hasTab = hasTab;
            if (this.hasTab) {
                // The old tab is detached from whatever parent holds it, including a side-view
                // row, before a new tab replaces it.
                if ((this.tab != null) && (this.tab.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) this.tab.getParent()).removeView(this.tab);
                }
                this.tab = new QBPageTab(getContext(), skinConfig.useSkin);

                this.tab.setViewPager(this.viewPager);
                LayoutParams lp = new LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, this.tabHeight);
                lp.topMargin = this.tabTopMargin;
                lp.bottomMargin = this.tabBottomMargin;
                if (!mode) {
                    lp.gravity = Gravity.BOTTOM;
                    addView(this.tab, lp);
                } else {
                    lp.gravity = Gravity.BOTTOM;

                    addView(this.tab, lp);
                }
                // Hiding does not update this field, so tabAtBottom keeps the mode of the last
                // show.
                this.tabAtBottom = mode;
            } else if ((this.tab != null) && (this.tab.getParent() == this)) {
                removeView(this.tab);
            }
        }
    }

    public boolean scrollWithParams(int startX, int startY, int distX,
                                    int distY, int duration, int type, int radius,
                                    int extra, boolean shrinkStretch) {
        return this.viewPager.scrollWithParams(startX, startY, distX, distY, duration,
                type, radius, extra, shrinkStretch);
    }

    /**
     * Does nothing while no tab is shown, and otherwise forwards to the tab strip.
     */
    public void scrollTabTo(int toIndex, int offset) {
        if (this.hasTab) {
            getTabConfig().scrollToTab(toIndex, offset);
        }
    }

    public void updateTab(int position, int flag) {
        if (this.hasTab) {
            getTab().updateTab(position, flag);
        }
    }

    public void setTabHeight(int height) {
        // Stored first so that a tab created by showTab already gets the new height.
        this.tabHeight = height;
        if (!this.hasTab) {
            showTab(true);
        } else {
            // For an existing tab only the height changes, and the other layout values are kept.
            ViewGroup.LayoutParams lp = this.tab.getLayoutParams();
            lp.height = this.tabHeight;
            this.tab.setLayoutParams(lp);
        }
    }

    public void setTabEnabled(boolean aligned) {
        if ((this.hasTab) && (this.tab != null)) {
            this.tab.setTabEnabled(aligned);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }
    }

    /**
     * Always passes mode true. When a tab is already shown in mode true, showTab(true) does
     * nothing; while no tab is shown it builds one.
     */
    public void showTab(boolean hasTab) {
        setTabVisible(hasTab, true);
    }

    public void setTabPosition(int alignment) {
        if (!this.hasTab) {
            showTab(true);
        }
        this.tab.setTabPosition(alignment);
    }

    public void setTabLocked(boolean locked) {
        if ((!this.hasTab) || (this.tab == null)) {
            return;
        }
        this.tab.setTabLocked(locked);
    }

    public void setTabOffset(int offset) {
        if ((this.hasTab) && (this.tab != null)) {
            this.tab.setTabOffset(offset);
        }
    }

    public void setPagerEnabled(boolean scrollEnabled) {
        getViewPager().setScrollEnabled(scrollEnabled);
    }

    public void setTabAnimated(boolean scrollBarVisible) {

        if (!this.hasTab) {
            showTab(true);
        }
        this.tab.setTabAnimated(scrollBarVisible);
    }

    public void setTabMode(int mode) {
        if (!this.hasTab) {
            showTab(true);
        }
        this.tab.setTabMode(mode);
    }

    public void setCurrentPage(int pageIndex) {
        if (this.viewPager != null) {
            this.viewPager.scrollToPage(pageIndex);
        }
    }

    public void selectPage(int newItem) {
        if (this.viewPager != null)
            this.viewPager.setCurrentItem(newItem, false);
    }

    @Override
    public void onPageWillSelect(int index) {
        if (this.pageListener != null) {
            // Recorded only when a listener exists, just before the pager moves from its current
            // item to index, and that pair goes to onPageWillChange.
            this.lastPosition = this.viewPager.getCurrentItem();
            this.pageListener.onPageWillChange(this.viewPager.getCurrentItem(), index);
        }
    }

    public PageTabStrip getTabConfig() {
        return (this.hasTab) && (this.tab != null) ? this.tab.getTabStrip()
                : null;
    }

    public QBLinearLayout getTabContainer() {
        return (this.hasTab) && (this.tab != null) ? this.tab
                .getTabContainer() : null;
    }

    public QBViewPager getViewPager() {
        return this.viewPager;
    }

    public QBPageTab getTab() {
        return this.tab;
    }

    public View[] getChildViews() {
        // Returns null without a pager, and otherwise a new array of the pager's current children
        // in child order that does not follow later changes.
        View[] views = null;
        if (this.viewPager != null) {
            int len = this.viewPager.getChildCount();
            views = new View[len];
            for (int i = 0; i < len; ++i) {
                views[i] = this.viewPager.getChildAt(i);
            }
        }
        return views;
    }

    public Object getPagerTag() {
        return this.viewPager != null ? this.viewPager.getPageTag()
                : null;
    }

    public int getCurrentPageIndex() {
        // -1 means no pager exists.
        return this.viewPager != null ? this.viewPager.getCurrentItem()
                : -1;
    }

    public boolean isPagerBusy() {
        return this.viewPager.isScrolling();
    }

    public static abstract interface TabSelectListener {
        /**
         * Receives the index with a flag, and the one-argument default forwards with the flag set
         * to true.
         */
        public abstract void onTabSelected(boolean acted, int index);

        // A tab tapped by the user.
        public default void onTabSelected(int index) {
            onTabSelected(true, index);
        }
    }
}
