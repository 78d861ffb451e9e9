/*
 * Implements a draggable fullscreen button that floats over the page and remembers where the user
 * left it. The constructor sizes the button, computes drag bounds from the screen size minus a
 * visible navigation bar, and then restores the saved position. The base class calls
 * restoreButtonPosition and saveButtonPosition, which read and write the position through
 * SettingManager. onScreenChange repeats the bounds calculation for the current activity and moves
 * the button to its current coordinates, so its position is checked again against the new bounds.
 */
package com.tencent.mtt.browser.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.hover.data.model.ButtonPosition;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mttkankan.R;

/**
 * 全屏按钮
 */
public class FullscreenButton extends DraggableView {

    /**
     * Margin applied to the drag bounds, used only on large screens; it is read once in the
     * constructor.
     */
    private int mMarginPx = 0;
    /**
     * Width and height stay 0 when the background drawable is null, which gives 0x0 layout params
     * and a default position exactly at the right and bottom bounds.
     */
    private int mButtonWidth = 0;
    private int mButtonHeight = 0;

    public FullscreenButton(Context context) {
        super(context);

        mMarginPx = ResourceUtils.getDimension(R.dimen.hover_tool_button_portrait_margin);

        Drawable fullscreenBtnNormal = ResourceUtils.getDrawable(R.drawable.fullscreen_btn_bg_normal);
        if (fullscreenBtnNormal != null) {
            this.setBackgroundDrawable(fullscreenBtnNormal);

            // Large screens use the drawable's natural size; other screens use one square
            // dimension for both sides.
            if (DeviceUtils.isLargeScreen()) {
                mButtonWidth = fullscreenBtnNormal.getIntrinsicWidth();
                mButtonHeight = fullscreenBtnNormal.getIntrinsicHeight();
            } else {
                mButtonWidth = ResourceUtils.getDimension(R.dimen.fullscreen_button_size);
                mButtonHeight = ResourceUtils.getDimension(R.dimen.fullscreen_button_size);
            }
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mButtonWidth, mButtonHeight);
        this.setLayoutParams(layoutParams);

        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        Window w = null;
        // With no current activity the window stays null, and that null is passed to
        // isNavigationBarVisible.
        if (activity != null) {
            w = activity.getWindow();
        }

        //判断虚拟键是否显示，如果显示，则需要做特殊的处理
        boolean needPadding = ScreenMetrics.getInstance().isNavigationBarVisible(w);
        int leftEdge = 0;
        int rightEdge = DeviceUtils.getScreenWidth();
        int topEdge = 0;
        // Example: screen height 1920 with a visible 120 navigation bar gives bottomEdge 1800, so
        // the button cannot be dragged under the navigation bar.
        int bottomEdge = DeviceUtils.getScreenHeight() - (needPadding ? DeviceUtils.getNavigationBarHeight() : 0);

        if (DeviceUtils.isLargeScreen()) {
            // Example with width 1080 and margin 20: the bounds become 20, 20, 1040 and bottomEdge
            // minus 40; right and bottom shrink by twice the margin.
            this.setDragBounds(leftEdge + mMarginPx, topEdge + mMarginPx, rightEdge - mMarginPx * 2, bottomEdge - mMarginPx * 2);
        } else {
            this.setDragBounds(leftEdge, topEdge, rightEdge, bottomEdge);
        }
        // 定位
        restoreButtonPosition();
    }

    @Override
    protected void applyFullscreenLayout() {
        ScreenMetrics.getInstance().setSystemUiFlags(null, 256);
    }

    /**
     * 重新设置按钮边界并更新位置
     */
    public void setButtonSize(int w, int h) {
        // Replaces the drag bounds with 0,0,w,h and moves to the current coordinates so the
        // position is checked against the new bounds.
        setDragBounds(0, 0, w, h);
        moveTo((int)ViewAlphaUtils.getX(this), (int)ViewAlphaUtils.getY(this));
    }

    @Override
	protected void restoreButtonPosition() {
    	// 控件恢复到保存的位置，未保存时放在右下角
        ButtonPosition fullscreenHoverPosition = SettingManager.getInstance().getFullscreenHoverPosition();

        // A coordinate of -1 marks an unsaved position; the default is bottom-right, e.g. right
        // 1080 minus width 96 gives x 984.
        if (fullscreenHoverPosition.x == -1 || fullscreenHoverPosition.y == -1) {
            fullscreenHoverPosition.x = dragBounds.right - mButtonWidth;
            fullscreenHoverPosition.y = dragBounds.bottom - mButtonHeight;
        }
        moveTo(fullscreenHoverPosition.x, fullscreenHoverPosition.y);
	}

	@Override
	protected void saveButtonPosition(int x, int y) {
    	SettingManager.getInstance().setFullscreenHoverPosition(x, y);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch as handled and does not pass it on to the superclass.
        return true;
    }

    @Override
    public void onScreenChange(Activity activity, int newConfiguration) {
        // 屏幕变化时，只响应当前Activity的通知
        if (activity == FunctionWindowManager.getInstance().getCurrentActivity()) {

            // Same navigation-bar check as the constructor, so the bounds always follow the
            // current activity's window.
            Activity activity1 = FunctionWindowManager.getInstance().getCurrentActivity();
            Window w = null;
            if (activity1 != null) {
                w = activity1.getWindow();
            }

            boolean needPadding = ScreenMetrics.getInstance().isNavigationBarVisible(w);

            // 判断虚拟键是否显示，如果显示，则需要做特殊的处理
            int leftEdge = 0;
            int rightEdge = DeviceUtils.getScreenWidth();
            int topEdge = 0;
            int bottomEdge = DeviceUtils.getScreenHeight() - (needPadding ? DeviceUtils.getNavigationBarHeight() : 0);

            if (DeviceUtils.isLargeScreen()) {
                setDragBounds(leftEdge + mMarginPx, topEdge + mMarginPx, rightEdge - mMarginPx * 2, bottomEdge - mMarginPx * 2);
            } else {
                setDragBounds(leftEdge, topEdge, rightEdge, bottomEdge);
            }

            // Moves to the current on-screen coordinates under the recalculated bounds, then
            // refreshes the displayed position.
            moveTo((int)ViewAlphaUtils.getX(this), (int)ViewAlphaUtils.getY(this));
            refreshPosition();
        }
    }
}
