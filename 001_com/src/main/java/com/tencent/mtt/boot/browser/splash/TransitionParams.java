package com.tencent.mtt.boot.browser.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;

/**
 * Drives the splash of the boot: it shows the SplashData of SplashManager in a SplashView over
 * the main activity and takes it away again, telling the listeners (the boot) when the splash of
 * a type is shown and hidden. A type of 0 is no splash. A splash goes by itself after its duration (seconds), but for the
 * guide (type 4), which the user ends.
 */
public class TransitionParams {
    private SplashData data;
    private SplashView view;
    private boolean showing = false;
    private boolean focused = true;
    private final ArrayList<SplashIndexListener> listeners = new ArrayList<SplashIndexListener>();
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            startExit();
        }
    };

    /** Splash types drawn over the status bar: the guide (4), the web splash (6) and the snapshot (7). */
    public static boolean isFullScreen(int type) {
        return type == 4 || type == 6 || type == 7;
    }

    public void setSplashData(SplashData data) {
        this.data = data;
    }

    public int getType() {
        return data != null ? data.type : 0;
    }

    public boolean isReady() {
        return getType() != 0;
    }

    public boolean isShowing() {
        return showing;
    }

    public void addListener(SplashIndexListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(SplashIndexListener l) {
        listeners.remove(l);
    }

    /** Puts the splash over the activity; false when there is nothing to show. */
    public boolean show(Context ctx) {
        if (!isReady() || showing || !(ctx instanceof Activity)) {
            return false;
        }
        SplashView v = new SplashView(ctx);
        v.setInfo(data);
        if (!v.show()) {
            return false;
        }
        view = v;
        ((Activity) ctx).addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        SplashManager.getInstance().onSplashShown();
        for (SplashIndexListener l : new ArrayList<SplashIndexListener>(listeners)) {
            l.onItemShown(getType());
        }
        if (getType() != 4) {
            handler.postDelayed(countdown, Math.max(1, data.duration) * 1000L);
        }
        return true;
    }

    /** Shows the splash view made before again (when the browser comes back). */
    public void show() {
        if (view != null && !showing && view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            showing = true;
        }
    }

    /** The splash stays until the user ends it (while a dialog of it is open). */
    public void pauseCountdown() {
        handler.removeCallbacks(countdown);
    }

    /** Fades the splash out; the listeners learn it is hidden when it is gone. */
    public void startExit() {
        handler.removeCallbacks(countdown);
        if (!showing || view == null) {
            return;
        }
        final SplashView v = view;
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(300);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                finish(v);
            }
        });
        v.startAnimation(fade);
    }

    void finish(SplashView v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        if (!showing) {
            return;
        }
        showing = false;
        for (SplashIndexListener l : new ArrayList<SplashIndexListener>(listeners)) {
            l.onItemHidden(getType());
        }
    }

    /** Takes the splash away at once. */
    public void cancel() {
        if (view != null) {
            view.clearAnimation();
            finish(view);
        }
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    /** A result of an activity the splash started (a sign-in of the guide) ends the splash. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        startExit();
    }

    /** New splash data arrived: the view shown is drawn again after the delay. */
    public void update(long delay) {
        if (view != null) {
            view.postInvalidateDelayed(delay);
        }
    }
}
