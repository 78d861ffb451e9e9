/*
 * A window-filling, dimmed dialog that shows one caller-supplied view group at the bottom inside a
 * vertical scroll layout. The inner ContentView stacks a tappable empty area above the content,
 * and sizes it during measure so the content sits at the bottom with at most mContentMaxHeight
 * visible. The dialog is dismissed by tapping that area, by a touch-down outside the decor view,
 * or by a fast downward fling while the scroll is at the top. A collapsed flag, refreshed on
 * scroll end and on touch up, stops scrolling from lifting the content past the window top until
 * it has reached it. addContent must run before the sheet is measured, because ContentView's
 * measure, scroll and touch code all use the content view.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollLayout;
import com.tencent.mttkankan.R;

/**
 * A bottom sheet dialog with scrollable contents
 */
public class BottomSheetDialog extends BaseDialog {

    /**
     * Scrolling root that is set as the dialog's content view; it owns the dismiss area and the
     * caller's content.
     */
    ContentView mContentView;

    /**
     * Not assigned in this class; when a subclass sets it, updateTitlePosition moves it down by
     * however far the content has scrolled above the window top.
     */
    protected View mTitleView;

    /**
     * Upper limit in pixels for the visible part of the content; ContentView.onMeasure uses it to
     * size the dismiss area, so taller content must be scrolled to be seen in full.
     */
    int mContentMaxHeight = ResourceUtils.getDimensionPixelSize(R.dimen.bottom_sheet_max_height);

    public BottomSheetDialog(Context context) {
        super(context, R.style.MttFuncWindowTheme);

        mContentView = new ContentView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mContentView.setLayoutParams(lp);
        setContentView(mContentView);

        Window win = getWindow();
        // The sheet hides the status bar only when it is already hidden; onConfigChange repeats
        // this check after rotation or other configuration changes.
        if (ScreenMetrics.isStatusBarVisible(null)) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // -1 is MATCH_PARENT for both sides, so the window covers the screen and the dismiss area
        // fills whatever the content leaves above it; show later narrows the width.
        win.setLayout(-1, -1);
        win.setWindowAnimations(R.style.bottomsheetAnimation);

        //dim background
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = win.getAttributes();
        // Half-strength dimming of whatever lies behind the sheet.
        params.dimAmount = 0.5f;
        win.setAttributes(params);
    }

    /**
     * At most one content group is accepted; a second call throws from ContentView.setContent.
     */
    public void addContent(ViewGroup vg) {
        mContentView.setContent(vg);
    }

    @Override
    public void onConfigChange() {
        super.onConfigChange();

        Window win = getWindow();
        // Same check as in the constructor, applied by editing the flags in the window attributes
        // directly.
        WindowManager.LayoutParams params = win.getAttributes();
        if (ScreenMetrics.isStatusBarVisible(null)) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        win.setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down outside the window is consumed; every other event returns false.
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pointOutOfBounds(event)) {
                dismiss();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        mContentView.switchSkin();
    }

    /**
     * The event coordinates are relative to the window, so anything negative or beyond the decor
     * view size is outside; for a 1080 px wide decor view, x = 1100 is out but x = 1080 still
     * counts as inside.
     */
    public boolean pointOutOfBounds(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Window win = getWindow();
        View decorView = win.getDecorView();
        return (x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight());
    }

    public void setContentMaxHeight(int height) {
        mContentMaxHeight = height;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Uses the shorter screen side as the width, so in landscape the sheet is no wider than in
        // portrait: on a 1920 by 1080 screen the width is 1080 in both orientations.
        params.width = Math.min(GdiMeasureImpl.getScreenWidth(getContext().getApplicationContext()),
                GdiMeasureImpl.getScreenHeight(getContext().getApplicationContext()));
        getWindow().setAttributes(params);
        super.show();
    }

    /**
     * Scroll layout holding a vertical container of two children, the dismiss area first and the
     * content second; it clamps scrolling, tracks fling velocity and resizes the dismiss area on
     * every measure.
     */
    class ContentView extends ScrollLayout implements ScrollLayout.ScrollCallback {

        QBLinearLayout container;
        /**
         * True while the content has not yet reached the top of the window.
         */
        boolean collapsed = true;
        View content;

        protected VelocityTracker velocityTracker;
        /**
         * Starts at 100 px high, but onMeasure replaces that height on every pass.
         */
        DividerLayout dismissArea;

        public ContentView(Context context) {
            super(context);
            setScrollbarEnabled(false);
            setOverScrollEnabled(false);
            setFadingEdgeEnabled(false);

            container = new QBLinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            addView(container);

            dismissArea = new DividerLayout(context);
            dismissArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            dismissArea.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
            container.addView(dismissArea);

            // Registers this view for its own scroll events so that onScrollEnd can refresh the
            // collapsed state.
            setScrollCallback((ScrollLayout.ScrollCallback) this);
        }

        void updateTitlePosition() {
            if (mTitleView != null) {
                int[] location = new int[2];
                content.getLocationInWindow(location);
                // A negative y means the content top has scrolled above the window; the title is
                // shifted down by that amount, e.g. y = -40 lays it out from 40 to its height plus
                // 40, so it stays in view.
                if (location[1] < 0) {
                    mTitleView.layout(mTitleView.getLeft(), -location[1], mTitleView.getRight(),  mTitleView.getHeight() - location[1]);
                } else {
                    mTitleView.layout(mTitleView.getLeft(), 0, mTitleView.getRight(),  mTitleView.getHeight());
                }
            }
        }

        /**
         * Only onScrollEnd acts; the other scroll callbacks are intentionally left empty.
         */
        @Override
        public void onScroll(int curX, int curY) {

        }

        @Override
        public void onScrollEnd() {
            updateCollapsedState();
        }

        @Override
        public void onScrollStart(int velocity) {

        }

        @Override
        public void onFling(int velocity) {

        }

        @Override
        protected void performScroll(int velocity, boolean canScroll) {
            int[] location = new int[2];
            content.getLocationInWindow(location);
            boolean updatePos = false;
            // while collapsed, do not scroll the content past the top of the window
            if (collapsed && location[1] - velocity < 0) {
                velocity = location[1];
                updatePos = true;
            }

            super.performScroll(velocity, canScroll);

            // Stopping only after the parent scroll has applied the clamped step lets that last
            // step land before any further motion is cancelled.
            if (updatePos) {
                stopScroll();
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Keeps the title pinned on every scroll step, not only when a scroll ends.
            updateTitlePosition();
        }

        public void setContent(ViewGroup vg) {
            // The dismiss area is always the first child, so a count above one means content has
            // already been added.
            if (container.getChildCount() > 1) {
                throw new RuntimeException("only one content can be added to bottomsheet.");
            }
            content = vg;
            container.addView(vg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        void updateCollapsedState() {
            if (collapsed) {
                int[] location = new int[2];
                content.getLocationInWindow(location);

                // Only an exact 0 ends the collapsed state, which is the position performScroll
                // clamps to; negative tops leave an expanded sheet expanded.
                if (location[1] == 0) {
                    collapsed = false;
                }
            } else {
                int[] location = new int[2];
                content.getLocationInWindow(location);

                if (location[1] > 0) {
                    collapsed = true;
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (velocityTracker == null) {
                // The tracker is created on the first event of a gesture and released on up or
                // cancel, so each gesture measures its own velocity.
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP: {
                    updateCollapsedState();
                    final VelocityTracker tracker = velocityTracker;
                    // Velocity in pixels per second with positive meaning downward; a downward
                    // fling faster than 2000 px/s while scrollY is at or above the top dismisses
                    // the sheet.
                    tracker.computeCurrentVelocity(1000);
                    final int initialVelocity = (int) tracker.getYVelocity();
                    if (initialVelocity > 2000) {
                        if (getScrollY() <= 0) {
                            dismiss();
                        }
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                }

            }
            // The scroll layout still handles every event, including the one that just triggered
            // dismissal.
            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The dismiss area gets the view height minus the visible content height, e.g. view
            // 1800, content 1200, limit 900 gives 900, and the container becomes 2100 with 300 px
            // left to scroll; content of 600 gives 1200 and nothing to scroll.
            if (content.getMeasuredHeight() > mContentMaxHeight) {
                dismissArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mContentMaxHeight, MeasureSpec.EXACTLY));
            } else {
                dismissArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            // Writing the measured height back into the layout params keeps later layout passes
            // from reverting it to 100 px.
            dismissArea.getLayoutParams().height = dismissArea.getMeasuredHeight();
            container.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dismissArea.getMeasuredHeight() + content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

    }


}
