/*
 * Draws one floating text tip, or a view the caller supplies, in its own WindowManager window; it
 * fades the tip in and out and hides it after a set time. Nearly all state is static: the reusable
 * QBTextView, the window layout params, the display duration, the touch flag and the custom view.
 * Each instance is therefore a thin handle, and constructing a new one resets what the previous
 * toast set. Callers construct a toast, optionally set text, position and a click listener, then
 * call show(). show() sends message 0 to a main-looper handler, which adds or updates the window
 * and schedules message 1 to hide it. Both dismiss() and the timed message end in hideWindow,
 * which fades the view out before removing its window.
 */
package com.tencent.mtt.base.ui.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.page.BottomBarUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

/**
 * 弹框提示
 */
public class NotificationToast {

    /**
     * The padding is read from dimensions in each constructor, but it reaches the shared view only
     * when initView first creates that view.
     */
    final int horizontalMargin;
    final int verticalMargin;
    static QBTextView toastView;
    static WindowManager.LayoutParams layoutParams;
    /**
     * Shared auto-hide delay. The starting value -1 means no timed hide; 0 and 1 are codes that
     * showWindow turns into 2000 and 4000 ms; larger values are milliseconds.
     */
    static int displayDuration = -1;
    /**
     * setClickListener sets this flag and initView clears it. showWindow reads it to decide
     * whether the window takes touches.
     */
    static boolean focusable = false;
    /**
     * True from the end of showWindow until hideWindow starts its fade, not until the window is
     * actually removed.
     */
    static boolean showing = false;

    /**
     * The view supplied to the View constructor. When it is non-null it is shown and hidden
     * instead of toastView.
     */
    static View shownView;

    /**
     * Message 0 shows the window. Message 1 hides it, using the WindowManager that showWindow
     * stored in msg.obj, or calling dismiss when obj is null.
     */
    static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showWindow();
                    break;
                case 1:
                    if(msg.obj != null) {
                        hideWindow((WindowManager)msg.obj);
                    } else {
                        dismiss();
                    }
                    break;
            }
        }
    };

    public NotificationToast() {
        super();

        this.horizontalMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notify_text_lr_margine);
        this.verticalMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notify_text_tb_margine);

        initView();

        // 消息默认提示展示在底部上方
        setPosition(Gravity.BOTTOM, 0, BottomBarUtils.getBottomBarHeight() + ResourceUtils.getDimensionPixelSize(R.dimen.push_tips_bar_margine_bottom));
    }

    public NotificationToast(View contentView) {
        super();

        this.horizontalMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notify_text_lr_margine);
        this.verticalMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notify_text_tb_margine);

        initLayoutParams();

        // Any view still attached from an earlier toast is taken out of its window first, so the
        // new content view is the only one showWindow will add.
        detachFromParent(shownView);
        detachFromParent(toastView);

        shownView = contentView;
    }

    public NotificationToast(String fixedText, String spanText, int displayDuration) {
        this();
        setDisplayDuration(displayDuration);
        setTwoPartText(fixedText, spanText);
    }

    public NotificationToast(String fixedText, String spanText, int displayDuration, int messageSubType) {
        this();
        setDisplayDuration(displayDuration);
        setStyledTwoPartText(fixedText, spanText, messageSubType);
    }

    /**
     * Removes the view from its wrapper group and then removes the wrapper's window, so a later
     * addView receives a view with no parent.
     */
    private static void detachFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            vg.removeView(view);
            try {
                WindowManager wm = (WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(vg);
            } catch (Exception e) {
                // 窗口可能已被系统移除，忽略异常
            }
        }
    }

    /**
     * Each call replaces the shared params, so gravity and offsets set by an earlier toast are
     * lost and must be set again. A fresh Binder serves as the window token.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.windowAnimations = R.style.notifyAnimation;
        layoutParams.token = new Binder();

        if (DeviceUtils.getSdkVersion() > 18) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = 3001;
        }

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCH_MODAL lets touches outside the tip reach the windows below, and NOT_FOCUSABLE
        // keeps key input with the app.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }

    /**
     * The text view is created once and reused. Every call detaches and forgets any custom view
     * and clears the text, the focus flag and the listener, so each new toast starts blank and not
     * touchable.
     */
    void initView() {
        initLayoutParams();

        if (toastView == null) {
            toastView = new QBTextView(AppContext.getAppContext());
            FrameLayout.LayoutParams proparams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            toastView.setLayoutParams(proparams);
            toastView.setBackgroundNormalIds(R.drawable.theme_notification_toast_bkg_normal, 0, 0);

            toastView.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            toastView.setNightModeMaskEnabled(true);
            toastView.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T2));
        }

        detachFromParent(shownView);

        shownView = null;

        toastView.setText(null);
        focusable = false;
        toastView.setOnClickListener(null);
    }

    public void setMessageResource(int strId) {
        String msgStr = ResourceUtils.getString(strId);
        setTwoPartText(msgStr, "");
    }

    public void setPosition(int gravity, int X, int Y) {
        setGravity(gravity);
        setX(X);
        setY(Y);
    }

    /**
     * Has no effect until the shared view exists; the String constructors create it through
     * initView.
     */
    public void setClickListener(View.OnClickListener onClickListener ) {
        if(toastView != null) {
            focusable = true;
            toastView.setOnClickListener(onClickListener);
        }
    }

    public void setMessage(String msgText) {
        setTwoPartText(msgText, "");
    }

    /**
     * Both parts get colour a5, so the text shows in one colour. Span bounds use the untrimmed
     * fixedText length, capped at the trimmed text's length. For fixedText "Done，" (5 chars) and
     * spanText "Open", the spans cover [0,5) and [5,9).
     */
    void setTwoPartText(String fixedText, String spanText) {
        String text = (fixedText + spanText).trim(); // 去除首尾空白字符
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Trimming can shorten the text. For example, fixedText "  Done" with an empty spanText
        // trims to "Done" (4 chars) while fixedText has 6, so the min keeps span ends inside the
        // builder, where setSpan would otherwise throw.
        int fixedLen = fixedText == null ? 0 : Math.min(fixedText.length(), text.length());
        int spanLen = text == null ? 0 : text.length();
        style.setSpan(
                new ForegroundColorSpan(ResourceUtils.getColor(R.color.theme_common_color_a5)),
                0, fixedLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (!TextUtils.isEmpty(spanText)) {
            style.setSpan(
                    new ForegroundColorSpan(ResourceUtils.getColor(R.color.theme_common_color_a5)),
                    fixedLen, spanLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        if (toastView != null) {
            toastView.setText(style);
        }
    }

    /**
     * Same layout as setTwoPartText, but spantype picks the colour of the second part: 0 or 2 give
     * b8, and any other value gives a5, the same as the first part. The second span is added only
     * when spanText is non-empty.
     */
    void setStyledTwoPartText(String fixedText, String spanText, int spantype) {
        String text = (fixedText + spanText).trim(); // 去除首尾空白字符
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        int fixedLen = fixedText == null ? 0 : Math.min(fixedText.length(), text.length());
        int spanLen = text == null ? 0 : text.length();
        style.setSpan(
                new ForegroundColorSpan(ResourceUtils.getColor(R.color.theme_common_color_a5)),
                0, fixedLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (!TextUtils.isEmpty(spanText)) {
            if (spantype == 0 || spantype == 2) {
                style.setSpan(
                        new ForegroundColorSpan(ResourceUtils.getColor(R.color.theme_common_color_b8)),
                        fixedLen, spanLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                style.setSpan(
                        new ForegroundColorSpan(ResourceUtils.getColor(R.color.theme_common_color_a5)),
                        fixedLen, spanLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        if (toastView != null) {
            toastView.setText(style);
        }
    }

    /**
     * Cancelling pending hide messages first keeps an earlier toast's timer from hiding this one
     * early. The window work itself runs later on the main thread.
     */
    public void show() {
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
    }

    /**
     * Fades the current target to transparent over 200 ms and removes it from its wrapper and the
     * wrapper's window only in the end action, then clears shownView. A target with no parent is
     * left alone. showing is cleared at once, before the fade ends, and exceptions are swallowed.
     */
    public static void hideWindow(final WindowManager manager) {
        if (toastView == null && shownView == null) return;


        final View target = shownView != null ? shownView : toastView;
        try {
            if (target.getParent() != null) {
                ViewAnimator.animate(target).alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup vg = (ViewGroup) target.getParent();
                            vg.removeView(target);

                            if (manager != null) {
                                manager.removeView(vg);
                            } else {
                                WindowManager wm = (WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                                wm.removeView(vg);
                            }

                            shownView = null;
                        } catch (Exception e) {
                        }
                    }
                }).setDuration(200L).start();
            }
        } catch (Exception e) {
            // 窗口可能已被系统移除，忽略异常
        }
        showing = false;
    }

    /**
     * Static, so calling it through any instance hides whatever is currently shown, using the
     * application WindowManager.
     */
    static public void dismiss() {
        hideWindow(null);
    }

    /**
     * On first show the target is wrapped in a new FrameLayout window; when it is already
     * attached, only the existing window's params are updated, so repeated shows never add a
     * second window. The target is then faded in over 200 ms.
     */
    public static void showWindow() {
        if (toastView == null && shownView == null) return;

        final View target = shownView != null ? shownView : toastView;
        WindowManager manager = null;

        try {
            manager = (WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);

            // With a listener set the window takes touches; otherwise NOT_TOUCHABLE lets every
            // touch pass through.
            if (focusable) {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }

            if (target.getParent() != null) {
                manager.updateViewLayout(((ViewGroup) target.getParent()), layoutParams);
            } else {
                ViewGroup group = new FrameLayout(AppContext.getAppContext());
                group.addView(target);
                manager.addView(group, layoutParams);
            }

            ViewAlphaUtils.setAlpha(target, 0f);
            ViewAnimator.animate(target).alpha(1f).setDuration(200L).start();
        } catch (Exception e) {
        }
        showing = true;

        // The codes are rewritten in the shared field, so a toast set to 0 keeps 2000 for later
        // shows until setDisplayDuration is called again. The hide message carries the manager
        // used to add the window; for example, 3000 schedules message 1 three seconds after the
        // window is added.
        if (displayDuration > -1) {

            if (displayDuration == 0) {
                displayDuration = 2000;
            } else if (displayDuration == 1) {
                displayDuration = 4000;
            }

            Message msg = handler.obtainMessage(1);
            msg.obj = manager;
            handler.sendMessageDelayed(msg, displayDuration);
        }
    }

    /**
     * Only values of 0 or more are stored. A negative argument keeps the previous value, so the -1
     * no-auto-hide state exists only before the first set.
     */
    static public void setDisplayDuration(int duration) {
        if (duration > 1) {
            displayDuration = duration;
        } else if (duration == 0) {
            displayDuration = 0;
        } else if (duration == 1) {
            displayDuration = 1;
        }
    }

    static public boolean isShowing() {
        return showing;
    }

    /**
     * These setters write into the current shared params, so they must run after the constructor's
     * initLayoutParams and before show().
     */
    void setGravity(int gravity) {
        if (layoutParams != null) layoutParams.gravity = gravity;
    }

    void setY(int y) {
        if (layoutParams != null) layoutParams.y = y;
    }

    void setX(int x) {
        if (layoutParams != null) layoutParams.x = x;
    }
}
