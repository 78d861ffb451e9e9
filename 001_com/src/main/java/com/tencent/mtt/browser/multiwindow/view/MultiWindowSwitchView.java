/*
 * Full-screen window-switch layer: a dark translucent bar holds a centred add button and a back
 * button aligned to the right. A snapshot bitmap can be faded in or out over it. startFade gets
 * the snapshot from WindowDataStore and starts an animator. Each animation frame stores the alpha
 * in overlayAlpha and redraws the view, and dispatchDraw paints the bitmap with that alpha on top
 * of the children. setOverlayVisible(false) hides the snapshot and releases it. The bar goes to
 * the top in landscape and to the bottom in portrait; initViews sets this, and
 * onConfigurationChanged sets it again.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.imagecache.ImageCache;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.multiwindow.data.WindowDataStore;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimatorListenerAdapter;
import com.tencent.mtt.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mttkankan.R;

public class MultiWindowSwitchView extends QBFrameLayout
{
    /**
     * Equals the status bar height, read once when the class loads.
     */
    public static final int defaultSize = StatusBarHelper.getBarHeight();
    
    QBRelativeLayout container;
    
    QBImageView addButton;
    QBImageView backButton;
    
    QBRelativeLayout overlayLayout;
    
    Context context;
    
    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
        // Asks for a new layout so that a changed offset is picked up on the next layout pass.
        requestLayout();
    }

    int offset;
    
    final int iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.toolbar_icon_width);
    final int clickExtra = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_toolbar_icon_click_extra);

    boolean overlayVisible;
    int overlayAlpha;
    
    /**
     * A snapshot reference held from WindowDataStore. It is released whenever it is replaced in
     * startFade or the overlay is hidden.
     */
    ImageCache.CacheRef<Bitmap> overlayBitmap;
    
    int pendingState = 0;
    
    /**
     * One Paint is shared by every instance and created only the first time. Its alpha is set
     * again on each draw.
     */
    static Paint paint;
    
    public MultiWindowSwitchView(Context cx)
    {
        super(cx);
        context = cx;
        if (paint == null) paint = new Paint();
        initViews();
    }
    
    public void startFade(int delay, boolean animateOut, boolean fading, long duration, Interpolator interpolator, boolean forceRefresh)
    {
        // The cache flag is true only when fading in (fading true, animateOut false) and
        // isSnapshotValid(delay) returns false. forceRefresh then turns the flag off.
        boolean useCache = fading && !animateOut && !WindowController.getInstance().isSnapshotValid(delay);
        useCache = useCache && !forceRefresh;
        
        // Releases the previous snapshot before asking for a new one, so that this view holds at
        // most one snapshot reference.
        if (overlayBitmap != null) WindowDataStore.getInstance().releaseSnapshot(overlayBitmap, false);
        overlayBitmap = WindowDataStore.getInstance().getSnapshot(animateOut, delay, useCache);
        
        QBValueAnimator animator = null;
        if (fading)
        {
            // A fading run raises the alpha from 0 to 255. Otherwise it lowers the alpha from 255
            // to 0.
            animator = QBValueAnimator.ofInt(new int[] { 0, 255 });
        }
        else
        {
            animator = QBValueAnimator.ofInt(new int[] { 255, 0 });
        }
        
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setEvaluator(new QBIntEvaluator());
        
        animator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(QBValueAnimator animator)
            {
                overlayAlpha = (Integer) animator.getAnimatedValue();
                invalidate();
            }
        });
        
        animator.addListener(new QBAnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(QBAnimator animation)
            {
                // The overlay becomes visible when the animation starts, so the first frame is
                // already drawn with the starting alpha.
                setOverlayVisible(true);
                super.onAnimationStart(animation);
            }
            
            @Override
            public void onAnimationEnd(QBAnimator animation)
            {
                // Posted, so the hide runs after the last frame has been handled. Only a fade-out
                // hides the overlay; after a fade-in the snapshot stays on screen at alpha 255.
                post(new Runnable()
                {
                    public void run()
                    {
                        if (!fading) setOverlayVisible(false);
                    }
                });
                super.onAnimationEnd(animation);
            }
        });
        
        animator.start();
    }
    
    void setOverlayVisible(boolean visible)
    {
        overlayVisible = visible;
        
        invalidate();
        
        if (!visible)
        {
            // Hiding gives the snapshot back to the store and drops the reference. dispatchDraw
            // then skips the overlay until a new startFade sets a snapshot.
            WindowDataStore.getInstance().releaseSnapshot(overlayBitmap, false);
            overlayBitmap = null;
        }
    }
    
    public void refreshButton()
    {
        addButton.setImageNormalPressDisableIntIds(R.drawable.multiwindow_create_btn_normal, 0, R.drawable.multiwindow_create_btn_press, 0, 0, 255);

        // Alpha 100 dims the add button when the controller reports that no more windows can be
        // created; otherwise the button is fully opaque.
        if (WindowController.getInstance().canCreateWindow())
        {
            addButton.setAlpha(255);
        }
        else
        {
            addButton.setAlpha(100);
        }
    }
    
    void updateLayoutForOrientation(boolean isLandscape)
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, MultiWindowManager.getInstance().toolbarHeight);
        RelativeLayout.LayoutParams lp2 = null;
        // Landscape: the bar is placed at the top, and the button container is only as wide as its
        // content, with half the toolbar left margin. Portrait: the bar is placed at the bottom,
        // and the container fills the bar's width.
        if (isLandscape)
        {
            lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp2.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.multi_toolbar_left_margin) / 2;
            lp.gravity = Gravity.TOP;
        }
        else
        {
            lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp2.leftMargin = 0;
            lp.gravity = Gravity.BOTTOM;
        }
        // updateViewLayout works only on views that are already children, so initViews must add
        // the container and overlayLayout before this method is called.
        overlayLayout.updateViewLayout(container, lp2);
        updateViewLayout(overlayLayout, lp);
    }
    
    void initViews()
    {
        // 黑色背景布局
        overlayLayout = new QBRelativeLayout(getContext());
        // Making the bar clickable means taps on it are consumed there and do not reach views
        // underneath.
        overlayLayout.setClickable(true);
        addView(overlayLayout);
        // Black at alpha 234 of 255, so content behind the bar shows through only slightly.
        overlayLayout.setBackgroundColor(Color.argb(234, 0, 0, 0));
        
        container = new QBRelativeLayout(context);
        container.setFocusable(true);
        overlayLayout.addView(container);
        
        // 底部工具条布局
        updateLayoutForOrientation(MultiWindowManager.getInstance().isLandscape);
        
        // 添加窗口按钮
        addButton = new QBImageView(context);
        addButton.setId(10010);
        addButton.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams paramsAdd = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.toolbar_mult_btn_width), LayoutParams.MATCH_PARENT);
        paramsAdd.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(addButton, paramsAdd);
        refreshButton();
        
        // 返回按钮
        backButton = new QBImageView(context);
        backButton.setBackgroundDrawable(null);
        backButton.setId(10012);
        backButton.setFocusable(true);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageNormalPressDisableIntIds(R.drawable.window_toolbar_back, R.color.window_tool_back_tint, 0, R.color.theme_toolbar_item_pressed, 0, 255);
        backButton.setUseMaskForNightMode(true);

        // The back button is added to overlayLayout, not to container, so it stays at the right
        // edge in both orientations.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_78), LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overlayLayout.addView(backButton, lp2);
    }
    
    public View getAddButton()
    {
        return addButton;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        
        if (overlayVisible && overlayBitmap != null)
        {
            Bitmap bitmap = overlayBitmap.get();
            // The cache can return a bitmap that is null or recycled, so drawing is skipped in
            // those cases.
            if (bitmap == null || bitmap.isRecycled()) return;

            int transX = 0;
            int transY = 0;

            canvas.save();
            paint.setAlpha(overlayAlpha);
            canvas.drawBitmap(bitmap, transX, transY, paint);
            canvas.restore();
        }
    }

    public View getBackButton()
    {
        return backButton;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // The layout is updated before the superclass handles the configuration change.
        updateLayoutForOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }
}
