/*
 * Draws a list of Animatable items on one view and drives them from a looping property animator.
 * The animator sweeps 0 to 10000 over 10000 ms linearly, so one unit is one millisecond, and each
 * new value reaches setFrame, which turns it into an elapsed step added to frameTime and posts a
 * redraw. onDraw passes frameTime to every item while animating and then draws it, and onLayout
 * forwards layout to every item. startAnimation zeroes the counters and starts items at time 0;
 * pause, stop and reset clear the animating flag, so later draws show the items frozen.
 */
package com.tencent.mtt.browser.homepage.view.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tencent.mtt.base.ui.animation.Animatable;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 *  帧动画
 */
public class FrameAnimationView extends View {

    /**
     * Last animator value seen by setFrame, within 0..10000; it is kept only to compute the step
     * to the next value.
     */
    private int frame;
    /**
     * Total frame units advanced since reset or start. It keeps growing across animator loops
     * because setFrame adds the wrapped step rather than storing the frame.
     */
    private long frameTime;

    boolean animating = false;
    Paint paint = new Paint();

    ArrayList<Animatable> animations = new ArrayList<Animatable>();

    private PropertyAnimator frameAnimator;

    public FrameAnimationView(Context context) {
        super(context);

        // 通过属性名"Frame"驱动setFrame
        frameAnimator = PropertyAnimator.ofInt(this, "Frame", new int[]{0, 10000});
        frameAnimator.setDuration(10000L);
        frameAnimator.setRepeatMode(ValueAnimator.RESTART);
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setInterpolator(new LinearInterpolator());
    }

    public void addAll(Collection<Animatable> animations) {
        this.animations.addAll(animations);
    }

    public void addItem(Animatable animation) {
        this.animations.add(animation);
    }

    public void clear() {
        this.animating = false;
        if (this.animations != null) {
            this.animations.clear();
        }
    }

    public int getFrame() {
        return this.frame;
    }

    public boolean getIsAnimating() {
        return this.animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = this.frameTime;
        for (Animatable animation : this.animations) {
            // While not animating, items keep their last time and are redrawn unchanged.
            if (this.animating) {
                animation.updateTime(localTime);
            }
            animation.draw(canvas, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Animatable animation : this.animations) {
            animation.layout();
        }
    }

    public void pauseAnimation() {
        this.animating = false;
        if ((this.animations != null) && (this.animations.size() > 0)) {
            for (int i = 0; i < this.animations.size(); i++) {
                this.animations.get(i).pause();
            }
        }
        frameAnimator.pause();
    }

    public void reset() {
        this.animating = false;
        for (Animatable animation : this.animations) {
            animation.reset();
        }
        this.frame = 0;
        this.frameTime = 0;
        invalidate();
    }

    public void setFrame(int frame) {
        int i = frame - this.frame;
        // A repeated value adds nothing and skips the redraw.
        if (i != 0) {
            this.frame = frame;
            // When the animator restarts its loop the new value is below the old one, so 10000 is
            // added to get the forward step: going from 9990 to 15 gives -9975 + 10000 = 25.
            if (i < 0) {
                i += 10000;
            }
            this.frameTime = (i + this.frameTime);
            ViewAlphaUtils.postInvalidateOnAnimation(this);
        }
    }

    public void startAnimation() {
        this.animating = true;
        // Zeroing frame here means the animator's first value 0 yields no step, so frameTime
        // counts from zero.
        this.frame = 0;
        this.frameTime = 0;
        for (Animatable animation : this.animations) {
            animation.start(0L);
        }
        frameAnimator.start();
    }

    public void stopAnimation() {
        this.animating = false;
        if ((this.animations != null) && (this.animations.size() > 0)) {
            for (int i = 0; i < this.animations.size(); i++) {
                this.animations.get(i).stop();
            }
        }
        frameAnimator.stop();
    }
}
