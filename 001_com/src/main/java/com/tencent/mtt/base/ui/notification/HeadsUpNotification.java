/*
 * Shows banner views at the top of the screen inside one shared overlay window, animates them in
 * and out, and lets the user swipe, fling, tap or tap outside to remove them. post and
 * postWithDuration build a HeadsUpView on the calling thread and send it to a main-looper Handler.
 * ANIMATE_IN creates and attaches the static container window if it is absent, adds the view, and
 * slides it down; in auto-dismiss mode it also queues an ANIMATE_OUT after displayDuration. The
 * container is shared state: the first banner creates it, and removing the last child detaches it
 * from the window and nulls it. HeadsUpLayout turns touches on the top child into drags, and its
 * FlingSettler finishes the motion and reports onDismiss, onSwipeCancel or onContentClick to that
 * view's listener.
 */
package com.tencent.mtt.base.ui.notification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.animation.Animator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.scroller.FlingScroller;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mttkankan.R;

/*
 * A Notification similar to heads-up notifications.
 * Supports various options to post different versions.
 * Handles the touch events to display correct operation.
 */
public class HeadsUpNotification {

    // handler and messages to process animate jobs
    static final int ANIMATE_IN = 0;
    static final int ANIMATE_OUT = 1;
    /**
     * The single window-level parent for every banner. It is null while no window is attached,
     * including after addToWindow fails, so each static entry point checks it before touching
     * views.
     */
    static HeadsUpLayout container = null;
    /**
     * Bound to the main looper, so messages sent from any thread run their view and window work on
     * the UI thread. msg.obj always carries the HeadsUpView to act on.
     */
    static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Unknown what values fall to default and are ignored.
            switch (msg.what) {
                case ANIMATE_IN:
                    animateIn((HeadsUpView) msg.obj);
                    break;
                case ANIMATE_OUT:
                    animateOut((HeadsUpView) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * Called on MainThread.
     * Add view to container, animate in and post delayed messages if necessary
     */
    static void animateIn(HeadsUpView heads) {

        // addToWindow only builds the window when container is null. If that attempt throws,
        // container stays null and the new view is silently dropped with no listener callback.
        addToWindow(heads);
        if (container == null)
            return;
        // Uses the FrameLayout params from initLayoutParams: full width, fixed height, small
        // margins. Later banners stack on top of earlier ones in the same container.
        container.addView(heads, heads.layoutParams);

        // prepare in
        ViewAlphaUtils.setTranslationY(heads, -heads.height);
        // Starts the view a full height above its resting spot and invisible, so the 300 ms
        // animation slides it down while fading in. For example, with height 200 it starts at
        // translationY -200. Only auto-dismiss views then get a timed ANIMATE_OUT; permanent views
        // stay until a swipe, a click or an outside tap.
        ViewAlphaUtils.setAlpha(heads, 0);

        // here comes the animations
        ViewAnimator.animate(heads).translationY(0).alpha(1.0f).setDuration(300L).start();

        // prepare out
        if (heads.dismissMode == DismissMode.HEADSUP_DURING_AUTO_DISMISS)
            scheduleHide(heads, heads.displayDuration);
    }

    /*
     * Called on MainThread.
     * Post delayed message to handler to process on UI-thread.
     */
    static void scheduleHide(HeadsUpView targetView, int delayMillis) {
        // Because obj is the view itself, settle can cancel only this view's pending hide with
        // handler.removeMessages(ANIMATE_OUT, view). A delay of 0 runs the hide on the handler's
        // next pass. Scheduling twice queues two messages, but animateOut returns early once the
        // view has no parent.
        Message m = new Message();
        m.what = ANIMATE_OUT;
        m.obj = targetView;
        // delayMillis is in milliseconds, measured from now on the main looper.
        handler.sendMessageDelayed(m, delayMillis);
    }

    /*
     * Send a animateIn message to handler.
     */
    public static void post(String uniqueTag, Drawable iconDrawable, Drawable tickerIconDrawable, String contentText,
            String secondaryContentText, HeadsUpListener listener, DismissMode dismissMode, int style) {
        // Fixes displayDuration at 5000 ms, which only matters in auto-dismiss mode. The view is
        // built here with the application context on the caller's thread; only attaching it is
        // deferred to the handler.
        HeadsUpView view = new HeadsUpView(AppContext.getAppContext(), iconDrawable, tickerIconDrawable, contentText,
                secondaryContentText, listener, dismissMode, style, 5000);
        // The tag is read back as a String in dismiss and click callbacks, so listeners can tell
        // banners apart by it.
        view.setTag(uniqueTag);
        Message m = new Message();
        m.what = ANIMATE_IN;
        m.obj = view;
        // Sent with no delay; the banner appears when the main looper reaches this message.
        handler.sendMessage(m);
    }

    /*
     * Send an animateIn message to handler.
     */
    public static void postWithDuration(String uniqueTag, Drawable iconDrawable, Drawable tickerIconDrawable,
            String contentText, String secondaryContentText, HeadsUpListener listener, DismissMode dismissMode,
            int style, int displayDuration) {
        // Same path as post, except the caller chooses how long an auto-dismiss banner stays
        // before ANIMATE_OUT fires.
        HeadsUpView view = new HeadsUpView(AppContext.getAppContext(), iconDrawable, tickerIconDrawable, contentText,
                secondaryContentText, listener, dismissMode, style, displayDuration);
        view.setTag(uniqueTag);
        Message m = new Message();
        m.what = ANIMATE_IN;
        m.obj = view;
        handler.sendMessage(m);
    }

    /*
     * Called on MainThread.
     * Add HeadsUpView to window manager.
     */
    static void addToWindow(HeadsUpView heads) {
        // Any exception while building or attaching the window lands in the catch, which leaves
        // container null; animateIn treats that as "do not show".
        try {
            // Only the first banner creates the window. Later banners reuse it until
            // removeFromWindow detaches it after its last child goes.
            if (container == null) {
                container = new HeadsUpLayout(AppContext.getAppContext());

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The window type depends on the SDK level: TYPE_TOAST from level 19, a raw type
                // constant below that.
                if (DeviceUtils.getSdkVersion() >= 19) {
                    lp.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    lp.type = 3001;
                }

                // Anchored top and centre, full width, wrapping its content, so the window is as
                // tall as its children need.
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // NOT_TOUCH_MODAL lets touches outside the window reach windows below.
                // NOT_FOCUSABLE keeps key input with the app. Clearing NOT_TOUCHABLE makes sure
                // the container still receives touches for swiping and tapping.
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

                // With a transparent pixel format the banner backgrounds show over the app. When
                // DeviceUtils.opaqueWindow is set, the format is left alone and the container is
                // painted white instead.
                if (!DeviceUtils.opaqueWindow) {
                    lp.format = PixelFormat.TRANSPARENT;
                } else {
                    container.setBackgroundColor(0xffffffff);
                }

                WindowManager wm = (WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                // If addView throws, the catch resets container, so no half-built window reference
                // survives.
                wm.addView(container, lp);
            }
        } catch (Exception e) {
            container = null;
        }
    }

    /*
     * Called on MainThread.
     * Animate out and remove HeadsUpView.
     */
    static void animateOut(HeadsUpView heads) {
        // Returns without animating when there is no window, when the view is under the user's
        // finger, or when it has already been removed. The second case leaves the motion to the
        // touch and settle code. The third covers a hide timer that fires after a swipe or click
        // already removed the view. None of these paths sends onDismiss.
        if (container == null) {
            return;
        }

        if (heads == container.swipingView) {
            return;
        }

        if (heads.getParent() == null) {
            return;
        }

        // A final copy of the view for the listener and Runnable below.
        final HeadsUpView viewToRemove = heads;

        // The mirror of animateIn: over 300 ms the view slides up by its own height and fades to
        // alpha 0.
        ViewAnimator.animate(heads).translationY(-heads.height).alpha(0).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is posted as a new task instead of running inside the animator callback,
                // so the view leaves its parent after the end callback returns. new Handler()
                // binds to the current thread's looper, which is the main thread here.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // The view is removed first, possibly taking the window with it, and only
                        // then is the listener told with the view's tag.
                        removeFromWindow(viewToRemove);
                        if (viewToRemove.listener != null)
                            viewToRemove.listener.onDismiss((String) viewToRemove.getTag());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        }).setDuration(300L).start();
    }

    /*
     * Called on MainThread.
     * Remove HeadsUpView from window manager.
     */
    static void removeFromWindow(HeadsUpView heads) {
        // No window means nothing to remove.
        if (container == null) {
            return;
        }

        // Clears the swipe target if it is this view, so later touches or settle frames do not
        // move a detached view.
        if (container.swipingView == heads) {
            container.swipingView = null;
        }
        try {
            if (container != null) {
                container.removeView(heads);
                // When the last banner leaves, the window itself is removed and container nulled.
                // The next post then creates a fresh window. Exceptions here are swallowed.
                if (container.getChildCount() == 0) {
                    WindowManager wm = (WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(container);
                    container = null;
                }
            }
        } catch (Exception e) {}
    }

    /*
     * Indicates how HeadsUp Window dismiss after appears.
     * - HEADSUP_DURING_AUTO_DISMISS indicates dismiss window after a small amount of time
     * - HEADSUP_DURING_PERMANENT indicates dismiss window manually
     */
    public enum DismissMode {
        HEADSUP_DURING_PERMANENT,
        /**
         * Auto mode is the only one in which animateIn and settle queue a timed ANIMATE_OUT.
         * Permanent views leave through a swipe, a click, or a tap below the banners.
         */
        HEADSUP_DURING_AUTO_DISMISS
    }

    /**
     * onDismiss comes after animateOut or a vertical swipe. onSwipeCancel comes after a horizontal
     * swipe off screen. onContentClick carries either the view's tag or a child id as text. All of
     * them are called on the main thread.
     */
    public static interface HeadsUpListener {
        public void onDismiss(String uniqueTag);

        public void onSwipeCancel(String uniqueTag);

        public void onContentClick(String uniqueTag);
    }

    /**
     * The window's root view. onInterceptTouchEvent watches each gesture until a direction is
     * clear and then takes the stream. onTouchEvent drags the top child, and on release hands it
     * to the settler.
     */
    static class HeadsUpLayout extends FrameLayout {

        /**
         * One fifth of the system touch slop, so a very small movement already locks a direction.
         * It is computed once, from the application context.
         */
        public static int touchSlop = (int) (0.2 * ViewConfiguration.get(QBUIAppEngine.getInstance().getApplicationContext()).getScaledTouchSlop());
        static int DIRECTION_NONE = -1;
        static int DIRECTION_HORIZONTAL = 0;
        static int DIRECTION_VERTICAL = 1;
        /**
         * The top child being dragged or settled; null between gestures. animateOut checks it so a
         * timed hide never runs on a view under the finger.
         */
        HeadsUpView swipingView;
        VelocityTracker velocityTracker;
        /**
         * Locked once per gesture and reset to DIRECTION_NONE on up or cancel.
         */
        int swipeDirection = DIRECTION_NONE;
        /**
         * In pixels per second, compared with velocities computed with units of 1000 ms.
         */
        int minFlingVelocity = getResources().getDimensionPixelSize(R.dimen.headsup_velocity);
        /**
         * Despite the names, these hold the previous event's position, updated on every move, so
         * dx and dy are per-event deltas rather than totals since the down.
         */
        float downX;
        float downY;
        FlingSettler settler;

        public HeadsUpLayout(Context context) {
            super(context);
            settler = new FlingSettler(context);
        }

        /**
         * Picks the last-added child as the target and removes it at once, with no animation and
         * no onDismiss. Setting swipingView first means removeFromWindow also clears that
         * reference.
         */
        public void dismissTop() {
            int count = getChildCount();
            if (count > 0) {
                swipingView = (HeadsUpView) getChildAt(count - 1);
            }
            if (swipingView != null) {
                removeFromWindow(swipingView);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // touchSpanLimit becomes the tallest child's height. Banners stack at the top,
                    // so this marks the bottom of the banner area, margins aside. With two banners
                    // of height 200, a down at y=250 falls outside it.
                    int childCount = getChildCount();
                    if (childCount > 0) {
                        int touchSpanLimit = 0;
                        for (int index = childCount - 1; index >= 0; index--) {
                            HeadsUpView child = (HeadsUpView) getChildAt(index);
                            touchSpanLimit = touchSpanLimit < child.height ? child.height : touchSpanLimit;
                        }

                        // force to dismiss
                        if (ev.getY() > touchSpanLimit) {
                            // A tap below the banners hides every child with delay 0, whatever its
                            // dismiss mode. Returning true takes the gesture, so no child sees it.
                            for (int index = childCount - 1; index >= 0; index--) {
                                HeadsUpView child = (HeadsUpView) getChildAt(index);
                                HeadsUpNotification.scheduleHide(child, 0);
                            }
                            return true;
                        }

                        // down in display area
                        swipingView = (HeadsUpView) getChildAt(childCount - 1);
                        // A tracker is obtained on each down inside the banner area and fed the
                        // down event, so the release velocity counts from the start of the drag.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(ev);
                        // Seeds the previous-position fields used by the first move.
                        downX = ev.getX();
                        downY = ev.getY();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The change since the previous event.
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    downX = ev.getX();
                    downY = ev.getY();
                    if (swipingView != null) {
                        // A direction is chosen once, when either axis moves past the slop; the
                        // larger axis wins and a tie goes vertical. For example, with slop 3, dx=5
                        // and dy=2 choose horizontal. Returning true takes the stream from the
                        // child, so the drag is not also delivered as a click.
                        if (swipeDirection == DIRECTION_NONE) {
                            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                if (Math.abs(dx) > Math.abs(dy)) {
                                    swipeDirection = DIRECTION_HORIZONTAL;
                                    return true;
                                } else {
                                    swipeDirection = DIRECTION_VERTICAL;
                                    return true;
                                }
                            }
                        }
                    }
                }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A gesture that ended before a direction was chosen resets here, and the tap
                    // goes on to the child's click handler.
                    velocityTracker.clear();
                    swipeDirection = DIRECTION_NONE;
                    swipingView = null;
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swipingView != null) {
                        VelocityTracker vt = velocityTracker;
                        // Units of 1000 give velocities in pixels per second.
                        vt.computeCurrentVelocity(1000);
                        if (swipeDirection == DIRECTION_HORIZONTAL) {
                            int velocityX = (int) vt.getXVelocity();
                            // On a slow horizontal release, position decides. Past half the width
                            // either way, a fixed ±10000 fling carries the view off; otherwise it
                            // slides back. With width 1000, translationX -600 flings at -10000 and
                            // 300 slides back. A fast release flings with the measured velocity,
                            // so its sign sets the direction.
                            if (velocityX <= minFlingVelocity && velocityX >= -minFlingVelocity) {
                                if (ViewAlphaUtils.getTranslationX(swipingView) < -swipingView.getWidth() / 2) {
                                    settler.fling(-10000, 0);
                                } else if (ViewAlphaUtils.getTranslationX(swipingView) > swipingView.getWidth() / 2) {
                                    settler.fling(10000, 0);
                                } else {
                                    settler.slideBack(0, 0);
                                }
                            } else {
                                settler.fling(velocityX, 0);
                            }
                        } else if (swipeDirection == DIRECTION_VERTICAL) {
                            int velocityY = (int) vt.getYVelocity();
                            // The view leaves upward when released moving up faster than
                            // minFlingVelocity, or when dragged more than half its height up.
                            // Downward speed never dismisses it. Anything else slides back to
                            // rest.
                            if (velocityY < -minFlingVelocity
                                    || ViewAlphaUtils.getTranslationY(swipingView) < -swipingView.getHeight() / 2) {
                                settler.fling(0, velocityY);
                            } else {
                                settler.slideBack(0, 0);
                            }
                        }
                        invalidate();
                    }
                    // swipingView is kept after release; settle clears it or removes the view once
                    // the settler finishes.
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                    swipeDirection = DIRECTION_NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    downX = event.getX();
                    downY = event.getY();
                    if (swipingView != null) {
                        // Every dragged move feeds the tracker, so the release velocity reflects
                        // recent motion.
                        velocityTracker.addMovement(event);
                        if (swipeDirection == DIRECTION_HORIZONTAL) {
                            // The view follows the finger horizontally and alpha falls linearly
                            // with distance. At ±width/2 alpha is 0.5, and at a full width it is
                            // 0.
                            ViewAlphaUtils.setTranslationX(swipingView, (int) ViewAlphaUtils.getTranslationX(swipingView) + dx);
                            ViewAlphaUtils.setAlpha(swipingView, 1 - Math.abs(ViewAlphaUtils.getTranslationX(swipingView)
                                    / swipingView.getWidth()));
                            return true;
                        } else if (swipeDirection == DIRECTION_VERTICAL) {
                            // Caps the vertical drag so translationY never goes above 0: a banner
                            // can be pushed up but not pulled below rest. For example, at -30 with
                            // dy +50, dy becomes 30 and the view lands at 0.
                            dy = ViewAlphaUtils.getTranslationY(swipingView) + dy > 0 ? -ViewAlphaUtils.getTranslationY(swipingView)
                                    : dy;
                            ViewAlphaUtils.setTranslationY(swipingView, (int) ViewAlphaUtils.getTranslationY(swipingView) + dy);
                            // Alpha fades in proportion to upward offset over the banner height.
                            ViewAlphaUtils.setAlpha(swipingView, 1 - Math.abs(ViewAlphaUtils.getTranslationY(swipingView)
                                    / swipingView.getHeight()));
                            return true;
                        }
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }

        /**
         * A Runnable reposted on animation frames. It drives a FlingScroller that starts from 0
         * and applies each frame's change as a delta to swipingView's translation.
         */
        class FlingSettler implements Runnable {

            FlingScroller scroller;
            /**
             * The scroller value at the previous frame on the active axis, reset by settle.
             */
            int lastScrollValue = 0;

            public FlingSettler(Context context) {
                scroller = new FlingScroller(context);
                // Computes 1 + (t-1)^5: fast at the start, slow at the end. t=0 gives 0, t=1 gives
                // 1, and t=0.5 gives 0.96875.
                scroller.interpolator = new Interpolator() {

                    @Override
                    public float getInterpolation(float input) {
                        return (input - 1) * (input - 1) * (input - 1) * (input - 1) * (input - 1) + 1;
                    }
                };
            }

            /**
             * Stops the scroller and classifies where the view ended. Rest means translationY is 0
             * or at least a full height up, and translationX is 0 or at least a full width to
             * either side. Displaced at rest means removal with a callback. Exactly at origin
             * leaves the view in place. Any other spot slides back, and the next settle reruns
             * this check.
             */
            void settle() {
                lastScrollValue = 0;
                scroller.forceFinished(true);
                if (swipingView != null) {
                    if (ViewAlphaUtils.getTranslationY(swipingView) <= -swipingView.getHeight()
                            || ViewAlphaUtils.getTranslationY(swipingView) == 0) {
                        if (ViewAlphaUtils.getTranslationX(swipingView) == 0
                                || ViewAlphaUtils.getTranslationX(swipingView) <= -swipingView.getWidth()
                                || ViewAlphaUtils.getTranslationX(swipingView) >= swipingView.getWidth()) {
                            // swipe
                            if (ViewAlphaUtils.getTranslationY(swipingView) != 0 || ViewAlphaUtils.getTranslationX(swipingView) != 0) {
                                // A vertical exit reports onDismiss and a horizontal one
                                // onSwipeCancel. The callback comes before removal, and this path
                                // skips animateOut, so no second onDismiss follows.
                                if (swipingView.listener != null) {
                                    if (ViewAlphaUtils.getTranslationY(swipingView) != 0) {
                                        swipingView.listener.onDismiss((String) swipingView.getTag());
                                    } else {
                                        swipingView.listener.onSwipeCancel((String) swipingView.getTag());
                                    }
                                }
                                removeFromWindow(swipingView);
                            } else {
                                // Back at rest: in auto mode the hide timer restarts from the full
                                // duration, and in every mode the view stops being the swipe target.
                                if (swipingView.dismissMode == DismissMode.HEADSUP_DURING_AUTO_DISMISS) {
                                    // Passing the view as the object cancels only this banner's
                                    // pending hide before the fresh full-length one is queued.
                                    handler.removeMessages(ANIMATE_OUT, swipingView);
                                    HeadsUpNotification.scheduleHide(swipingView, swipingView.displayDuration);
                                }
                                swipingView = null;
                            }
                        } else {
                            // A partial offset, such as translationX 300 on a width of 1000, is
                            // animated back to 0.
                            slideBack(0, 0);
                        }
                    } else {
                        slideBack(0, 0);
                    }
                }
            }

            /**
             * Starts from 0 with unbounded limits; run ends the motion once the view passes a full
             * width sideways or a full height up.
             */
            public void fling(int velocityX, int velocityY) {
                scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                        Integer.MIN_VALUE, Integer.MAX_VALUE);
                // Runs this task on the next animation frame of the container.
                ViewAlphaUtils.postOnAnimation(HeadsUpLayout.this, this);
            }

            /**
             * Scrolls by the negative of the current translation on both axes, so the view returns
             * to 0. At translationX 300 it scrolls -300 over 300 ms; xOffset and yOffset play no
             * part.
             */
            void slideBack(int xOffset, int yOffset) {
                scrollBy(-(int) ViewAlphaUtils.getTranslationX(swipingView),
                        -(int) ViewAlphaUtils.getTranslationY(swipingView));
            }

            void scrollBy(int xOffset, int yOffset) {
                // A 300 ms scroll from 0 toward the offsets, using the interpolator set in the
                // constructor.
                scroller.startScroll(0, 0, xOffset, yOffset, 300);
                ViewAlphaUtils.postOnAnimation(HeadsUpLayout.this, this);
            }

            @Override
            public void run() {
                // When the scroller is done, settle decides whether to remove, keep or slide back.
                if (!scroller.computeScrollOffset()) {
                    settle();
                } else {
                    // With no target left, frames stop being posted.
                    if (swipingView == null)
                        return;
                    // The axis comes from whether the scroller has moved in X: sideways flings and
                    // slides use the horizontal branch, and vertical ones have currX 0.
                    if (scroller.getCurrX() != 0) {
                        // horizontal
                        int delta = scroller.getCurrX() - lastScrollValue;
                        lastScrollValue = scroller.getCurrX();
                        ViewAlphaUtils.setTranslationX(swipingView, (int) ViewAlphaUtils.getTranslationX(swipingView) + delta);
                        ViewAlphaUtils.setAlpha(swipingView, 1 - Math.abs(ViewAlphaUtils.getTranslationX(swipingView)
                                / swipingView.getWidth()));
                        // Ends early once strictly past a full width either way; settle then
                        // treats that as off screen and removes the view.
                        if (ViewAlphaUtils.getTranslationX(swipingView) < -swipingView.getWidth()
                                || ViewAlphaUtils.getTranslationX(swipingView) > swipingView.getWidth()) {
                            settle();
                        } else {
                            ViewAlphaUtils.postOnAnimation(HeadsUpLayout.this, this);
                        }
                    } else {
                        // vertical
                        int delta = scroller.getCurrY() - lastScrollValue;
                        lastScrollValue = scroller.getCurrY();
                        ViewAlphaUtils.setTranslationY(swipingView, (int) ViewAlphaUtils.getTranslationY(swipingView) + delta);
                        ViewAlphaUtils.setAlpha(swipingView, 1 - Math.abs(ViewAlphaUtils.getTranslationY(swipingView)
                                / swipingView.getHeight()));
                        // Vertical motion ends early only once the view is above a full height;
                        // otherwise another frame is posted.
                        if (ViewAlphaUtils.getTranslationY(swipingView) < -swipingView.getHeight()) {
                            settle();
                        } else {
                            ViewAlphaUtils.postOnAnimation(HeadsUpLayout.this, this);
                        }
                    }
                }
            }

        }
    }

    /**
     * Pairs a child id with a support flag and an icon resource; isShareSupported looks items up
     * by id.
     */
    static class ShareItem {
        int id;
        boolean supported;
        int iconRes;

        public ShareItem(int id, boolean supported, int iconRes) {
            this.id = id;
            this.supported = supported;
            this.iconRes = iconRes;
        }
    }

    /**
     * One banner row. Its own id is 100 and it is its own click listener. Each click reaches the
     * listener, unless it is an unsupported share id, and then the container's top child is
     * removed.
     */
    public static class HeadsUpView extends LinearLayout implements View.OnClickListener {

        /**
         * Defaults only; the constructor overwrites dismissMode and displayDuration.
         */
        DismissMode dismissMode = DismissMode.HEADSUP_DURING_AUTO_DISMISS;
        HeadsUpListener listener;
        int displayDuration = 5000;
        /**
         * Pixel height from a dimension. It sets the layout height, the slide distance of both
         * animations, and the touch area in onInterceptTouchEvent.
         */
        public int height;
        public FrameLayout.LayoutParams layoutParams;
        /**
         * Four entries whose support flags are read once, through ShareManager, when each view is
         * built. onClick matches ids 101 to 104 against them.
         */
        ShareItem[] shareItems = {
                new ShareItem(101,
                        ShareManager.getInstance().isSupportQZone(19), R.drawable.share_btn_qzone),
                new ShareItem(102,
                        ShareManager.getInstance().isSupportQQ(), R.drawable.share_btn_qq),
                new ShareItem(103,
                        ShareManager.getInstance().isSupporWx(), R.drawable.share_btn_timeline),
                new ShareItem(104, ShareManager.getInstance()
                        .isSupporWx(), R.drawable.share_btn_wechat)};

        /**
         * height must be set before initLayoutParams, which sizes the layout params from it.
         */
        public HeadsUpView(Context context, Drawable iconDrawable, Drawable tickerIconDrawable,
                String contentText, String secondaryContentText, HeadsUpListener listener,
                DismissMode dismissMode, int style, int displayDuration) {
            super(context);
            this.dismissMode = dismissMode;
            height = getResources().getDimensionPixelSize(R.dimen.headsup_height);
            this.listener = listener;
            this.displayDuration = displayDuration;
            setupContent(context, iconDrawable, tickerIconDrawable, contentText, secondaryContentText,
                    style);
            initLayoutParams();
            setOnClickListener(this);
            // The id lets onClick tell a click on the banner itself from one on the child button
            // with id 106.
            this.setId(100);
        }

        /**
         * The banner fills the width at its fixed height, with a dp_2 margin on every side.
         */
        void initLayoutParams() {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            int px = getResources().getDimensionPixelOffset(R.dimen.dp_2);
            layoutParams.setMargins(px, px, px, px);
        }

        void setupContent(Context ctx, Drawable iconDrawable, Drawable tickerIconDrawable,
                String contentText, String secondaryContentText, int style) {
            // Three backgrounds. An opaque window gets flat pressed and normal colours. A
            // transparent window above SDK level 20 gets a RippleDrawable built by reflection.
            // Otherwise it gets pressed and normal drawables.
            if (DeviceUtils.opaqueWindow) {
                int[] state_pressed_enabled = {android.R.attr.state_pressed, android.R.attr.state_enabled};
                int[] state_empty = {};
                // A StateListDrawable uses the first matching entry, so the pressed+enabled state
                // must come before the empty catch-all.
                StateListDrawable background = new StateListDrawable();
                background.addState(state_pressed_enabled, new ColorDrawable(0xe5333333));
                background.addState(state_empty, new ColorDrawable(0xcc333333));
                setBackgroundDrawable(background);
            } else {
                if (DeviceUtils.getSdkVersion() > 20) {
                    Drawable bg = null;
                    try {
                        // The class is looked up at runtime. If any step throws, bg stays null and
                        // the view is left with no background.
                        Class<?> RippleDrawable = Class.forName("android.graphics.drawable.RippleDrawable");
                        Constructor<?> mConctructor = RippleDrawable.getConstructor(ColorStateList.class,
                                Drawable.class, Drawable.class);
                        // A ColorStateList with one empty state set gives a single ripple colour
                        // for all states, drawn over push_headsupbg.
                        bg = (Drawable) mConctructor.newInstance(new ColorStateList(new int[][] {new int[] {}},
                                new int[] {0xe5333333}), getContext().getResources().getDrawable(R.drawable.push_headsupbg),
                                null);
                    } catch (Exception e) {}
                    setBackgroundDrawable(bg);
                } else {
                    int[] state_pressed_enabled = {android.R.attr.state_pressed, android.R.attr.state_enabled};
                    int[] state_empty = {};
                    StateListDrawable background = new StateListDrawable();
                    background.addState(state_pressed_enabled, getContext().getResources()
                            .getDrawable(R.drawable.push_headsupbg_press));
                    background.addState(state_empty, getContext().getResources()
                            .getDrawable(R.drawable.push_headsupbg));
                    setBackgroundDrawable(background);
                }
            }

            // Style 6 builds the wifi layout and ignores both drawables; any other value builds
            // the icon layout.
            switch (style) {
                case 6:
                    buildWifiLayout(this, ctx, contentText, secondaryContentText);
                    break;
                default:
                    buildIconLayout(this, ctx, iconDrawable, tickerIconDrawable, contentText, secondaryContentText);
                    break;
            }
            setPadding(0, 0, 0, 0);
        }

        /**
         * Builds a row: a cropped square icon, a weighted text column, and a ticker icon at the
         * bottom right.
         */
        void buildIconLayout(LinearLayout root, Context ctx, Drawable iconDrawable,
                Drawable tickerIconDrawable, String contentText, String secondaryContentText) {
            root.setOrientation(LinearLayout.HORIZONTAL);

            {// icon
                ImageView icon = new ImageView(ctx);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setImageDrawable(iconDrawable);
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelOffset(R.dimen.headsup_icon_size),
                        getResources().getDimensionPixelOffset(R.dimen.headsup_icon_size));
                iconLP.gravity = Gravity.CENTER_VERTICAL;
                int px = getResources().getDimensionPixelOffset(R.dimen.dp_8);
                // Left margin is dp_8 plus dp_2, right margin dp_8.
                iconLP.setMargins(px + getResources().getDimensionPixelOffset(R.dimen.dp_2),
                        0, px, 0);
                icon.setLayoutParams(iconLP);
                root.addView(icon);
            }

            {// column
                LinearLayout column = new LinearLayout(getContext());
                column.setOrientation(LinearLayout.VERTICAL);
                // Weight 1 lets the column take the width left between the two icons. Both texts
                // are single-line and end in an ellipsis when too long.
                LinearLayout.LayoutParams columnLP = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                columnLP.gravity = Gravity.CENTER_VERTICAL;
                column.setLayoutParams(columnLP);
                root.addView(column);

                {// content
                    TextView titleText = new TextView(ctx);
                    titleText.setEllipsize(TextUtils.TruncateAt.END);
                    titleText.setSingleLine();
                    titleText.setText(contentText);
                    // The pixel unit with a pixel-sized dimension stops the size from being scaled
                    // a second time.
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_18));
                    titleText.setTextColor(0xffffffff);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.headsup_text_left_margin);
                    lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.headsup_maintext_right_margin);
                    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.headsup_maintext_bottom_margin);
                    titleText.setLayoutParams(lp);
                    column.addView(titleText);
                }

                {// secondary content
                    TextView titleText = new TextView(ctx);
                    titleText.setEllipsize(TextUtils.TruncateAt.END);
                    titleText.setSingleLine();
                    titleText.setText(secondaryContentText);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_14));
                    titleText.setTextColor(0xffaaaaaa);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.headsup_text_left_margin);
                    lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.headsup_secondarytext_right_margin);
                    titleText.setLayoutParams(lp);
                    column.addView(titleText);
                }
            }

            {// platform ticker
                // The ticker icon is sized through setImageSize and wraps its content.
                QBImageView icon = new QBImageView(ctx);
                icon.setImageSize(getResources().getDimensionPixelOffset(R.dimen.headsup_ticker_icon_size),
                        getResources().getDimensionPixelOffset(R.dimen.headsup_ticker_icon_size));
                icon.setImageDrawable(tickerIconDrawable);
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                iconLP.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                int px = getResources().getDimensionPixelOffset(R.dimen.dp_8);
                iconLP.rightMargin = px + getResources().getDimensionPixelOffset(R.dimen.dp_2);
                iconLP.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
                icon.setLayoutParams(iconLP);
                root.addView(icon);
            }
        }

        /**
         * Builds a row: a fixed wifi icon, a two-line text column, and a button with id 106.
         */
        void buildWifiLayout(LinearLayout root, Context ctx, String contentText, String secondaryContentText) {
            root.setOrientation(LinearLayout.HORIZONTAL);

            {// icon
                ImageView icon = new ImageView(ctx);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.common_network_wifi_white_headsup));
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.dp_30),
                        getResources().getDimensionPixelSize(R.dimen.dp_30));
                iconLP.gravity = Gravity.CENTER_VERTICAL;
                iconLP.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_12),
                        0, getResources().getDimensionPixelOffset(R.dimen.dp_12), 0);
                icon.setLayoutParams(iconLP);
                root.addView(icon);
            }

            {// column
                LinearLayout column = new LinearLayout(getContext());
                column.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams columnLP = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                columnLP.gravity = Gravity.CENTER_VERTICAL;
                column.setLayoutParams(columnLP);
                root.addView(column);

                {// content
                    TextView titleText = new TextView(ctx);
                    titleText.setEllipsize(TextUtils.TruncateAt.END);
                    titleText.setSingleLine();
                    // The title is a resource prefix followed by contentText; by Java string
                    // rules, a null contentText appends the text "null".
                    titleText.setText(getResources().getText(R.string.wifi_helper_headsup_title) + contentText);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.common_fontsize_t2));
                    titleText.setTextColor(getResources().getColor(R.color.theme_common_color_a5));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
                    titleText.setLayoutParams(lp);
                    column.addView(titleText);
                }

                {// secondary content
                    TextView titleText = new TextView(ctx);
                    titleText.setEllipsize(TextUtils.TruncateAt.END);
                    titleText.setSingleLine();
                    titleText.setText(secondaryContentText);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.common_fontsize_t1));
                    titleText.setTextColor(getResources().getColor(R.color.theme_common_color_a4));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    titleText.setLayoutParams(lp);
                    column.addView(titleText);
                }
            }

            {// button
                TextView button = new TextView(ctx);
                // The button's clicks go to this view's onClick with id 106 instead of reaching
                // the banner's own click handler.
                button.setOnClickListener(this);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.common_fontsize_t2));
                button.setTextColor(getResources().getColor(R.color.theme_common_color_a5));
                button.setId(106);
                button.setText(getResources().getText(R.string.wifi_helper_headsup_btn));
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_h1_button_normal));
                LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelOffset(R.dimen.dp_52),
                        getResources().getDimensionPixelOffset(R.dimen.dp_29));
                buttonLP.gravity = Gravity.CENTER_VERTICAL;
                buttonLP.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_12);
                buttonLP.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_12);
                button.setLayoutParams(buttonLP);
                root.addView(button);
            }
        }

        /**
         * A linear search by id. It returns false for a null or empty array or an unknown id, and
         * skips null entries.
         */
        boolean isShareSupported(int viewId) {
            if (shareItems == null || shareItems.length == 0)
                return false;
            for (ShareItem item : shareItems) {
                if (item == null)
                    continue;
                if (item.id == viewId)
                    return item.supported;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Without a listener no callback is sent, but the banner is still removed below.
            if (listener != null) {
                switch (v.getId()) {
                    // A click on the banner reports its tag.
                    case 100:
                        listener.onContentClick((String) getTag());
                        break;
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                        // An unsupported share id returns here before dismissTop, so the banner
                        // stays up.
                        if (!isShareSupported(v.getId()))
                            return;
                        // Share clicks report the child id as text instead of the tag.
                        listener.onContentClick(String.valueOf(v.getId()));
                        break;
                    case 105:
                        listener.onContentClick(String
                                .valueOf(105));
                        break;
                    case 106:
                        // The wifi button reports the banner's tag, like a click on the banner
                        // itself.
                        listener.onContentClick((String) getTag());
                    default:
                        break;
                }
            }

            // Each path except the unsupported-share return ends here, removing the container's
            // last child at once, with no animation and no onDismiss.
            if (container != null) {
                container.dismissTop();
            }
        }
    }
}
