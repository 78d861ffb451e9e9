/*
 * Bottom toolbar of the simple window list: a centred add button with a hidden label beside it,
 * and a window-count button at the right edge. setWindowCount stores the count. The add button's
 * click handler reads that count: at 12 it records a statistic and shows a toast; otherwise it
 * asks WindowController to create a window. The count button opens the multi-window view unless
 * the controller is animating. The layout is chosen from the orientation when the view is built,
 * and updateLayout applies it again later. refreshTheme reloads the colours and images.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.toolbar.MultiWindowToolBarItem;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mttkankan.R;

public class MultiWindowToolbar extends QBRelativeLayout
{
    /**
     * Equals the status bar height, read once when the class loads.
     */
    public static final int defaultSize = StatusBarHelper.getBarHeight();
    QBImageView addButton; // 添加按钮
    QBRelativeLayout buttonContainer;
    
    MultiWindowToolBarItem countButton; // 当前窗口数目
    Context context;
    final int iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.toolbar_icon_width);
    final int clickExtra = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_toolbar_icon_click_extra);

    /**
     * Set only by setWindowCount. The add button's click handler compares it with 12, so the
     * caller must keep it in step with the real number of windows.
     */
    int windowCount = 0;        //当前窗口数目

    /**
     * Used as the view id of the add button, so that the new label can be placed to its right with
     * RIGHT_OF.
     */
    final int addButtonId = 10010;
    final int newLabelId = 10011;
    HeadTextView newLabel;

    public MultiWindowToolbar(Context cx)
    {
        super(cx);
        context = cx;
        init();
    }
    
    void init()
    {
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundNormalIds(0, R.color.theme_multi_window_simple_toolbar_bak_color);

        buttonContainer = new QBRelativeLayout(context);
        buttonContainer.setFocusable(true);
        RelativeLayout.LayoutParams lp = null;
        // Landscape: the add-button container is only as wide as its content, with half the left
        // margin. Portrait: it fills the toolbar, so CENTER_IN_PARENT puts the add button in the
        // middle of the screen width.
        if (DeviceUtils.isLandscape())
        {
            lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.multi_toolbar_left_margin) / 2;
        }
        else
        {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.leftMargin = 0;
        }
        
        addButton = new QBImageView(context);
        addButton.setId(addButtonId);
        addButton.setScaleType(ImageView.ScaleType.CENTER);
        addButton.setContentDescription("添加");
        RelativeLayout.LayoutParams paramsAdd = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.toolbar_mult_btn_width), LayoutParams.MATCH_PARENT);
        paramsAdd.addRule(CENTER_IN_PARENT, TRUE);
        buttonContainer.addView(addButton, paramsAdd);
        addButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // At exactly 12 windows, a tap only records a statistic and shows a toast; below
                // 12, a new window is created and a different statistic is recorded.
                if (windowCount == 12)
                {
                    StatManager.getInstance().userBehaviorStatistics("AHNG604");
                    TipsToast.show(ResourceUtils.getText(R.string.reach_max_window_size).toString(), 0);
                }
                else
                {
                    WindowController.getInstance().createNewWindow();
                    StatManager.getInstance().userBehaviorStatistics("AHNG601");
                }
            }
        });
        
        newLabel = new HeadTextView(context);
        newLabel.setText(ResourceUtils.getText(R.string.multi_window_new));
        newLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.multi_new_toolbar_font_size));
        newLabel.setSingleLine(true);
        newLabel.setId(newLabelId);
        // The label starts hidden (GONE). In this class only its text colour is ever changed, in
        // updateAddButton.
        newLabel.setVisibility(View.GONE);
        addButton.setImageNormalPressDisableIntIds(R.drawable.common_btn_add, 0, R.drawable.multiwindow_create_btn_press, 0, 0, 255);
        RelativeLayout.LayoutParams paramsNewLabel= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsNewLabel.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsNewLabel.addRule(RelativeLayout.RIGHT_OF, addButtonId);
        // 10 is a raw pixel value, not a dimension resource.
        paramsNewLabel.leftMargin = 10;
        buttonContainer.addView(newLabel, paramsNewLabel);
        
        //添加 “添加” 按钮到当前view，该按钮始终位于居中位置
        addView(buttonContainer, lp);
        
        //---------------------------------------------------------
        //countButton，窗口数目
        countButton = new MultiWindowToolBarItem(context);
        countButton.setBackgroundDrawable(null);
        countButton.setFocusable(true);
        countButton.setImageNormalPressDisableIntIds(R.drawable.theme_multiwindow_multi_icon_normal,
                R.color.theme_common_color_c1, R.drawable.theme_multiwindow_multi_icon_press, 0, 0, 255);
        countButton.setNumberColor(ResourceUtils.getColor(R.color.theme_common_color_c1));
        
        countButton.setNumberPressedColor(ResourceUtils.getColor(R.color.theme_toolbar_newmulti_windows_number_text_pressed));
        countButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps that come while the controller reports an animation are ignored, so the
                // multi-window view is not opened in the middle of a transition.
                if (!WindowController.getInstance().isAnimating())
                {
                    WindowController.getInstance().showMultiWindow();
                }
            }
        });
        
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        if (DeviceUtils.isLandscape())
        {
            lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_toolbar_icon_margin_right);
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        else
        {
            // Splits the width left over by five icons into ten half-gaps, so the count button
            // sits where the last of five evenly spaced icons would be. Example: (1080 − 5 × 144)
            // / 10 = 36 px.
            lp.rightMargin = (DeviceUtils.getScreenWidth() - iconWidth * 5) / 10;
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        addView(countButton, lp);
    }
    
    /**
     * set the count label
     */
    public void setWindowCount(int count)
    {
        windowCount = count;
        
        // The add button gets the disabled colour only when the count is exactly 12.
        updateAddButton(count == 12);
        
        // The count button is made visible for any non-zero count. A count of 0 does not hide it,
        // so it keeps whatever visibility it had before.
        if (count != 0)
        {
            countButton.setVisibility(View.VISIBLE);
        }

        // The count button needs invalidate() so that it redraws the new number at once.
        countButton.setWindowCount(count, false);
        countButton.invalidate();
    }
    
    //更新“添加”按钮属性，是否可用
    void updateAddButton(boolean bDisableTapped)
    {
        // The disabled look tints the add icon. The enabled branch removes the tint and also
        // resets the label's text colour.
        if(bDisableTapped)
            addButton.setImageNormalPressDisableIntIds(R.drawable.common_btn_add,
                R.color.theme_multi_window_simple_toolbar_add_color_disable, R.drawable.multiwindow_create_btn_press, 0, 0, 255);
        else 
        {
            newLabel.setTextColor(ResourceUtils.getColor(R.color.theme_multi_window_simple_toolbar_add_color_normal));
            addButton.setImageNormalPressDisableIntIds(R.drawable.common_btn_add, 
                0, R.drawable.multiwindow_create_btn_press, 0, 0, 255);
        }
    }
    
    public void refreshTheme()
    { 
        setBackgroundNormalIds(0, R.color.theme_multi_window_simple_toolbar_bak_color);
        addButton.setImageNormalPressDisableIntIds(R.drawable.multiwindow_create_btn_normal, 0,  R.drawable.multiwindow_create_btn_press, 0, 0, 255);
        countButton.setImageNormalPressDisableIntIds(R.drawable.theme_multiwindow_multi_icon_normal,
                R.color.theme_common_color_c1, R.drawable.theme_multiwindow_multi_icon_press, 0, 0, 255);
        countButton.setNumberColor(ResourceUtils.getColor(R.color.theme_common_color_c1));
        // postInvalidate schedules the redraw through the view's message queue, which also works
        // from a thread other than the UI thread.
        postInvalidate();
    }
    
    public void updateLayout(boolean isLandscape)
    {
        // Unlike init, which uses WRAP_CONTENT, this gives the count button a fixed width of
        // iconWidth and centres it vertically.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        
        RelativeLayout.LayoutParams lp2 = null;
        if (isLandscape)
        {
            lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_toolbar_icon_margin_right);
            lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp2.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.multi_toolbar_left_margin) / 2;
        }
        else
        {
            lp.rightMargin = (DeviceUtils.getScreenWidth() - iconWidth * 5) / 10;
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp2.leftMargin = 0;
        }
        // Both children are re-laid out with new params objects; nothing is reused from init.
        updateViewLayout(countButton, lp);
        updateViewLayout(buttonContainer, lp2);
    }
}
