/*
 * A full-screen splash dialog that ignores the back key. It records the latest window focus state
 * for isFocused and reports each focus change to one optional listener.
 */
package com.tencent.mtt.boot.browser.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mttkankan.R;

public class SplashDialog extends Dialog {
    public interface WindowFocusListener {
        public void onFocusChanged(boolean hasFocus);
    }

    boolean focused = false;
    WindowFocusListener listener = null;

    public SplashDialog(Context context) {
        super(context, R.style.SplashDialog);
        applyWindowSettings(context);
    }

    private void applyWindowSettings(Context context) {
        Window window = getWindow();
        int width = DeviceUtils.getScreenWidth();
        int height = DeviceUtils.getScreenHeight();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window size is first set from the screen size, then replaced by setLayout with
        // MATCH_PARENT in both directions.
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Hardware acceleration is requested only on API level 11 and above, where the flag
        // exists.
        if (DeviceUtils.getSdkVersion() >= 11) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public void setListener(WindowFocusListener listener) {
        this.listener = listener;
    }

    public boolean isFocused() {
        return focused;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The field is updated before the listener runs, so a listener that calls isFocused sees
        // the new value.
        focused = hasFocus;
        if (listener != null) {
            listener.onFocusChanged(focused);
        }
    }
}
