/*
 * Shows short tip notifications on the main thread, from a string resource, a text or a view. Each
 * static call creates a new TipsToast with its own main-looper handler, posts a message and
 * returns at once. The handler then builds a TipsNotification, places it centred or near the
 * bottom, sets the display duration and shows it. The alias methods only forward to showTextTip or
 * showResourceTip.
 */
package com.tencent.mtt.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.notification.TipsNotification;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mttkankan.R;

public class TipsToast {
    /**
     * Message 1 shows a resource or a view at the bottom, message 2 shows text at the bottom, and
     * message 3 shows a resource or a view centred. arg2 always carries the delay.
     */
    public class TipsMessageHandler extends Handler
    {
        public TipsMessageHandler()
        {
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case 1: {
                int type = msg.arg1;
                int delay = msg.arg2;
                // With no object the message carries a resource id in arg1; otherwise obj is the
                // View to show.
                if (msg.obj == null)
                    showResourceNotification(type, delay, false);
                else {
                    showViewNotification((View) msg.obj, delay, false);
                }
                break;
            }
            case 2: {
                String text = (String) msg.obj;
                int delay = msg.arg2;
                showTextNotification(text, delay, false);
                break;
            }
            case 3:
                {
                    int type = msg.arg1;
                    int delay = msg.arg2;
                    if (msg.obj == null)
                        showResourceNotification(type, delay, true);
                    else {
                        showViewNotification((View) msg.obj, delay, true);
                    }
                }
            // Case 3 has no break and falls through to default, which only breaks, so the result
            // is the same.
            default:
                break;
            }
        }
    }

    private TipsNotification notification;
    /**
     * Binding the handler to the main looper lets the static methods be called from any thread.
     */
    private TipsMessageHandler handler = new TipsMessageHandler();

    private TipsToast()
    {
    }

    /**
     * The tip appears later, when the main thread handles the message, not during this call.
     */
    public static TipsToast showResourceTip(int resid, int delay)
    {
        TipsToast toast = new TipsToast();
        Message msg = toast.handler.obtainMessage(1);
        msg.arg1 = resid;
        msg.arg2 = delay;
        msg.sendToTarget();

        return toast;
    }

    public static TipsToast showTextTip(String text, int delay)
    {
        TipsToast toast = new TipsToast();
        Message msg = toast.handler.obtainMessage(2);

        msg.obj = text;
        msg.arg2 = delay;
        msg.sendToTarget();

        return toast;
    }

    public static TipsToast show(String text, int delay) {
        return showTextTip(text, delay);
    }

    public static TipsToast show(int resid, int delay) {
        return showResourceTip(resid, delay);
    }

    public static TipsToast showText(String text, int delay) {
        return showTextTip(text, delay);
    }

    public static TipsToast showRes(int resid, int delay) {
        return showResourceTip(resid, delay);
    }

    public static TipsToast showResText(int resid, int delay) {
        return showResourceTip(resid, delay);
    }

    public static TipsToast showResource(int resid, int delay) {
        return showResourceTip(resid, delay);
    }

    public static TipsToast showCenteredResourceTip(int resid, int delay) {
      TipsToast toast = new TipsToast();
      Message msg = toast.handler.obtainMessage(3);
      msg.arg1 = resid;
      msg.arg2 = delay;
      msg.sendToTarget();

      return toast;
    }

    void showResourceNotification(int resid, int delay, boolean isCenter)
    {
        // Any exception is swallowed, so a tip that fails to build is simply not shown.
        try {
          this.notification = new TipsNotification();

          if(isCenter)
            this.notification.setPosition(Gravity.CENTER, 0, 0);
          else {
            // The bottom offset is the status bar height plus the push_tips_bar_margine_bottom
            // dimension.
            this.notification.setPosition(Gravity.BOTTOM, 0, StatusBarHelper.getBarHeight() + ResourceUtils.getDimensionPixelSize(R.dimen.push_tips_bar_margine_bottom));
          }

          this.notification.setTipText(resid);
          // setShowDuration is static, so the duration is set on TipsNotification as a whole
          // rather than on this instance.
          TipsNotification.setShowDuration(delay);
          this.notification.showTip();
        }
        catch (Exception e)
        {
        }
    }

    void showViewNotification(View content, int delay, boolean isCenter)
    {
        try {
          this.notification = new TipsNotification(content);

          if(isCenter)
            this.notification.setPosition(Gravity.CENTER, 0, 0);
          else {
            this.notification.setPosition(Gravity.BOTTOM, 0, StatusBarHelper.getBarHeight() + ResourceUtils.getDimensionPixelSize(R.dimen.push_tips_bar_margine_bottom));
          }

          TipsNotification.setShowDuration(delay);
          this.notification.showTip();
        }
        catch (Exception e)
        {
        }
    }

    void showTextNotification(String title, int delay, boolean isCenter)
    {
        try {
          this.notification = new TipsNotification();

          if(isCenter)
            this.notification.setPosition(Gravity.CENTER, 0, 0);
          else {
            this.notification.setPosition(Gravity.BOTTOM, 0, StatusBarHelper.getBarHeight() + ResourceUtils.getDimensionPixelSize(R.dimen.push_tips_bar_margine_bottom));
          }

          // Sets the text itself rather than a resource id; otherwise placement and duration match
          // the resource path.
          this.notification.setTipText(title);
          TipsNotification.setShowDuration(delay);
          this.notification.showTip();
        }
        catch (Exception e)
        {
        }
    }
}
