/*
 * Floats a view, usually a one-line text, over the page through LayerManager. It moves the view
 * along a cubic Bézier curve from a start point to an end point while fading it and scaling it up
 * then down. A caller sets the points and the content, calls show to attach the view, then calls
 * startBezierAnim. The three PropertyAnimators use the property names textViewLoc, textViewAplha
 * and textViewScale, which match the setters setTextViewLoc, setTextViewAplha and
 * setTextViewScale. The view is removed when the move animation ends and again by a timer 2000 ms
 * after show.
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.animation.AnimatorBase;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.path.AnimatorPath;
import com.tencent.mtt.uifw2.base.ui.animation.path.PathEvaluator;
import com.tencent.mtt.uifw2.base.ui.animation.path.PathPoint;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mttkankan.R;

public class QBBezierAnimView  {
    /**
     * Sets the duration in milliseconds shared by the move, alpha and scale animators.
     */
    public int mAnimTime = 800; // 800ms
    int startX = 0;
    int startY = 0;
    int endX = 0;
    int endY = 0;
    View contentView = null;
    AnimListener listener;

    /**
     * Can run twice for one show, once from the animation end and once from the 2000 ms timer.
     */
    void removeContentView() {
        LayerManager.getInstance().removeFloatingView(contentView);
    }

    public AnimListener getQBBezierAnimListener(){
        return listener;
    }

    public void setAnimPoint(int startX, int startY, int endX, int endY){
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
    public void setContent(View v){
        contentView = v;
    }

    public void setContentText(Context context, String text){
        setContentText(context,text,ResourceUtils.getDimensionPixelSize(R.dimen.control_textsize_default) );
    }

    /**
     * Empty text leaves contentView unchanged. The regex \n removes line breaks so the text stays
     * on one line.
     */
    public void setContentText(Context context, String text, int textSize){
        if(!StringUtils.isEmpty(text)){
            String txt = text.replaceAll("\\n", "");
            contentView = new HeadTextView(context);
            ((HeadTextView)contentView).setText(txt);
            ((HeadTextView)contentView).setTextSize(textSize);
            ((HeadTextView)contentView).setTextColor(ResourceUtils.getResources().getColor(R.color.theme_common_color_a2));
        }
    }

    public void setQBBezierAnimListener(AnimListener inf){
        listener = inf;
    }

    /**
     * The animated int values, 255 down to 50 at most, are passed through cast to float without
     * being scaled.
     */
    public void setTextViewAplha(int value){
        if(contentView != null){
            ViewAlphaUtils.setAlpha(contentView, (float)value);
        }
    }

    /**
     * Does nothing until the view has been laid out with a nonzero size. For example, point (200,
     * 400) with a 100×40 view places its top-left at (150, 380).
     */
    public void setTextViewLoc(PathPoint c){
        //center the view on the point
        if(contentView != null){
            if(contentView.getWidth() >= 1 && contentView.getHeight() >= 1){
                ViewAlphaUtils.setX(contentView, c.x - contentView.getWidth() / 2 );
                ViewAlphaUtils.setY(contentView, c.y - contentView.getHeight() / 2 );
            }
        }
    }

    /**
     * The path point's x and y are used as the horizontal and vertical scale factors.
     */
    public void setTextViewScale(PathPoint c){
        if(contentView != null){
            //change scale
            ViewAlphaUtils.setScaleX(contentView, c.x);
            ViewAlphaUtils.setScaleY(contentView, c.y);
        }
    }

    /**
     * Top-left gravity makes the later setX and setY values offsets from the floating layer's
     * origin. Removal is scheduled on the main looper 2000 ms later, whether or not the animation
     * has finished.
     */
    public void show(){
        if(contentView == null ) return ;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        LayerManager.getInstance().attachView(contentView, lp);

        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable delayRun = new Runnable() {
            @Override
            public void run() {
                removeContentView();
            }
        };
        handler.postDelayed(delayRun,2000);
    }

    /**
     * Converts the screen coordinates into coordinates relative to the parent by subtracting the
     * parent's screen location, so show must attach the view first. If the parent is not a View,
     * the offset stays (0, 0). The fields themselves are changed, so a second call subtracts the
     * offset again. For example, a start of (300, 500) with the parent at (0, 50) becomes (300,
     * 450).
     */
    public void startBezierAnim(){
        if(contentView != null ){
            int[] f_pos = new int[2];
            if( contentView.getParent() instanceof  View){
                ((View)contentView.getParent()).getLocationOnScreen(f_pos);
            }
            startX -= f_pos[0];
            startY -= f_pos[1];
            endX -= f_pos[0];
            endY -= f_pos[1];

            AnimatorPath bpath = new AnimatorPath();
            bpath.moveTo(startX, startY);
            // Both control points sit at the midpoint x on the start line. For example, start
            // (100, 400) and end (300, 100) give control points (200, 400), so the path leaves
            // horizontally before bending toward the end.
            bpath.curveTo((startX + (endX - startX)/2), startY,(startX + (endX - startX)/2), startY,
                    endX, endY);
            PropertyAnimator move = PropertyAnimator.ofObject(this, "textViewLoc", new PathEvaluator(), bpath.getPoints().toArray());
            move.setDuration(mAnimTime);
            move.addListener(new AnimatorBase.AnimatorListener() {
                @Override
                public void onAnimationStart(AnimatorBase animation) {
                    if(listener != null) listener.onAnimationStart();
                }
                @Override
                public void onAnimationRepeat(AnimatorBase animation) {}
                @Override
                public void onAnimationEnd(AnimatorBase animation) {
                    QBBezierAnimView.this.removeContentView();
                    if(listener != null) listener.onAnimationEnd();
                }
                @Override
                public void onAnimationCancel(AnimatorBase animation) {}
            });

            // In day mode the alpha runs from 255 to 150; in night mode it runs from 150 to 50.
            int startAlpha = 255;
            int endAlpha = 150;
            if( BrowserSettingHelper.getInstance().isNightMode()){
                startAlpha = 150;
                endAlpha = 50;
            }
            PropertyAnimator alpha = PropertyAnimator.ofInt(this, "textViewAplha", new int[]{startAlpha, endAlpha});
            alpha.setDuration(mAnimTime);

            AnimatorPath scalePath = new AnimatorPath();
            scalePath.moveTo(1.0f, 1.0f);
            // The scale rises toward 1.2 and then shrinks to 0.3 at the end.
            scalePath.curveTo(1.2f, 1.2f, 1.2f, 1.2f, 0.3f, 0.3f);
            PropertyAnimator scale = PropertyAnimator.ofObject(this, "textViewScale", new PathEvaluator(), scalePath.getPoints().toArray());
            scale.setDuration(mAnimTime);

            // All three animators start together with the same duration, so they finish together.
            move.start();
            alpha.start();
            scale.start();
        }
    }

    /**
     * Lets callers react when the move animation starts and when it ends, after the floating view
     * has been removed.
     */
    public interface AnimListener{
        void onAnimationStart();
        void onAnimationEnd();
    }
}
