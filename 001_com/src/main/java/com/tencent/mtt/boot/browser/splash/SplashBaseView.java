/*
 * Base frame for a splash screen: a subclass builds its content in show() from the SplashData
 * given by setInfo, and the base tells a SplashViewListener when the view first draws. Only the
 * first call to draw or dispatchDraw sets drawn and visible and fires onShow, while notifyHide
 * fires onHide whenever it is called. An optional thumbnail overlay can be stacked on top and
 * later faded out over 300 ms, after which its bitmap is recycled and onSplashDismissed runs.
 * recycleBitmap frees the main image unless it was shared or saved, then restores the system bar
 * colors. The view consumes every touch that reaches it.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public abstract class SplashBaseView extends FrameLayout {
    /**
     * Splash content set by setInfo; may be null, which isSpecialType and recycleBitmap check for.
     */
    SplashData info = null;
    /**
     * Set on the first draw so onShow is fired only once.
     */
    boolean drawn = false;
    ImageView overlayView = null;
    /**
     * Keeps fadeOutOverlay from starting a second animation while one is running.
     */
    boolean fading = false;
    /**
     * Becomes true on the first draw; isVisibleNow also requires isShown.
     */
    boolean visible = false;
    SplashViewListener listener = null;

    public SplashBaseView(Context context) {
        super(context);
    }

    public void setInfo(SplashData info) {
        this.info = info;
    }

    public void setListener(SplashViewListener l) {
        listener = l;
    }

    public abstract boolean show();

    /** Gets the view ready before it is shown (isStart: at app start); true when it must wait. */
    public boolean onPrepare(boolean isStart) {
        return false;
    }

    public boolean isSpecialType() {
        // Only type 6 counts; a null info gives false.
        return info != null && info.type == 6;
    }

    /**
     * Drops the reference to the main image in every case, but recycles it only while it is still
     * live and neither shared nor saved.
     */
    protected void recycleBitmap() {
        if (info != null) {
            // Keep the image alive while it is being shared or saved
            if (info.image != null && !info.image.isRecycled()) {
                if (!info.shared && !info.saved) {
                    info.image.recycle();
                }
            }

            // Cleared even when the bitmap was kept alive, so this view no longer draws it.
            info.image = null;
        }

        // Runs even when info is null, as long as the main activity and its bar color manager
        // exist.
        MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
        if (mainActivity != null && mainActivity.getSystemBarColorManager() != null) {
            mainActivity.getSystemBarColorManager().restore();
        }
    }

    /**
     * Both drawing paths call markDrawn, so the first frame is caught whichever of the two the
     * framework uses for this view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        markDrawn();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        markDrawn();
    }

    void markDrawn() {
        if (!drawn) {
            drawn = true;
            visible = true;
            notifyShow();
        }
    }

    void notifyHide() {
        if (listener != null) {
            listener.onHide(this);
        }
    }

    public void onSplashDismissed() {
    }

    /**
     * True only after the first draw and while the view and all its ancestors are visible.
     */
    public boolean isVisibleNow() {
        return visible && isShown();
    }

    public void notifyShow() {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    /**
     * Stacks a full-size, center-cropped copy of the thumbnail above all children and keeps it in
     * overlayView; with no live thumbnail it adds nothing, and it returns true either way.
     */
    protected boolean addOverlayImage() {
        if (info.thumbnailImage == null || info.thumbnailImage.isRecycled()) {
            return true;
        }

        Context context = getContext();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(info.thumbnailImage);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(imageView, params);
        bringChildToFront(imageView);

        overlayView = imageView;
        return true;
    }

    /**
     * Fades the overlay linearly from opaque to transparent over 300 ms, and fillAfter keeps it
     * transparent until it is removed; does nothing without an overlay or while a fade runs.
     */
    public void fadeOutOverlay() {
        if (overlayView == null || fading) {
            return;
        }

        fading = true;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Cleanup is posted to a Handler on the current thread's looper, so it runs after
                // the animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(overlayView);
                        overlayView.setImageBitmap(null);
                        // The thumbnail is recycled only when it is a separate bitmap from the
                        // main image, which recycleBitmap handles under its own rules.
                        if (info.thumbnailImage != null && info.thumbnailImage != info.image &&
                                !info.thumbnailImage.isRecycled()) {
                            info.thumbnailImage.recycle();
                            info.thumbnailImage = null;
                        }

                        overlayView = null;
                        fading = false;
                        // Subclass hook, called once the overlay is gone and its state is reset.
                        onSplashDismissed();
                    }
                });
            }
        });

        overlayView.startAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Receives the splash view when it first draws (onShow) and when notifyHide is called
     * (onHide).
     */
    public interface SplashViewListener {
        public void onShow(View v);
        public void onHide(View v);
    }
}
