/*
 * Builds one row of the simple window list: a site icon, a one-line title and a close button,
 * sized to the status bar height. The row keeps the WindowData it shows and a back-reference to
 * its MultiWindowSimpleList, which MultiWindowSimpleList.addItem sets. A tap on the row switches
 * the WindowController to this window and then reports the selection to the list. A tap on the
 * close button reports a close and then a delete to the list, which forwards both to its listener.
 * dispatchDraw adds a one-pixel line at the top and bottom of the row.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.multiwindow.data.WindowData;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mttkankan.R;

public class MultiWindowSimpleItem extends QBFrameLayout implements View.OnClickListener
{
    public WindowData window = null;
    public MultiWindowSimpleList listView;          //所属列表控件的引用
    /**
     * Points to this row, so that the anonymous close-button listener can pass the row itself
     * (inside that listener, this is the listener, not the row).
     */
    MultiWindowSimpleItem itemView;
    private QBImageView iconView;
    
    public HeadTextView titleView;
    
    public QBImageView closeButton;
    
    /**
     * Row height and close-button width both come from the status bar height, so the row and its
     * close button scale together.
     */
    private int buttonSize = StatusBarHelper.getBarHeight();
    
    public MultiWindowSimpleItem(Context context, WindowData passedInWindow)
    {
        super(context);
        // Must be assigned before init(), because init() reads window to fill in the icon and the
        // title.
        window = passedInWindow;
        init();
    }
    
    private void init()
    {
        itemView = this;
        
        //设置item的布局参数
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
        setLayoutParams(params);
        
        //设置item的背景
        setBackgroundNormalPressIds(0, R.color.theme_multi_window_simple_item_bkg_color_normal, 0, R.color.theme_multi_window_simple_item_bkg_color_pressed);
        
        //设置item的点击响应
        setOnClickListener(this);
        
        //构建item的icon ImageView
        iconView = new QBImageView(getContext(), false);
        
        //设置icon的layout参数
        int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_icon_size);
        params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_icon_margin);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(iconView, params);
        
        //构建title TextView
        titleView = new HeadTextView(getContext());
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        
        //设置title的layout参数
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The title starts after the icon: icon margin + icon size + title margin. For example, 12
        // + 24 + 8 puts the text 44 px from the left edge.
        params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_icon_margin) + iconSize + ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_title_margin);
        // Reserves the close button's width plus its margin on the right, so long titles are cut
        // off with an ellipsis before they reach the button.
        params.rightMargin = buttonSize + ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_close_margin);
        params.gravity = Gravity.CENTER;
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(params);
        titleView.setTextColorNormalPressIds(R.color.theme_common_color_c11, R.color.theme_common_color_c1);
        addView(titleView, params);
        
        // With a null window the row still has its layout and close button, but the icon image and
        // the title text stay unset.
        if (window != null) {
            //设置icon的背景
            iconView.setImageNormalIds(R.drawable.common_icon_site);
            // In night mode the icon is drawn at about half opacity (127 of 255).
            if(BrowserSettingHelper.getInstance().isNightMode())
                iconView.setAlpha(127);
            else
                iconView.setAlpha(255);
            
            //设置title的内容
            String title = window.title;
            titleView.setText(title);
            titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t3));
            titleView.setTextColorNormalSelectIds(R.color.theme_common_color_c1, R.color.theme_common_color_c11);
        }
        
        //构建关闭按钮
        closeButton = new QBImageView(getContext());
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the row was never added through MultiWindowSimpleList.addItem, listView is
                // null and the tap does nothing. The close notice is sent before the delete
                // notice.
                if (null != listView)
                {
                    StatManager.getInstance().userBehaviorStatistics("AHNG602");
                    listView.closeItem(itemView);
                    listView.deleteItem(itemView);
                }
            }
        });
        closeButton.setImageNormalPressIntIds(R.drawable.common_btn_close, 0, R.drawable.common_btn_close_pressed, 0);
        closeButton.setUseMaskForNightMode(true);
        params = new FrameLayout.LayoutParams(buttonSize, LayoutParams.MATCH_PARENT);
        if (DeviceUtils.isLandscape())
            params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_close_land_margin);
        else
            params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_close_margin);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(closeButton, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The lines are drawn after super.dispatchDraw, so they sit on top of the children. They
        // cover the first and last pixel rows of the view.
        super.dispatchDraw(canvas);
        
        Paint paint = new Paint();
        paint.setColor(ResourceUtils.getColor(R.color.theme_multi_window_simple_item_line_color));
        
        canvas.drawRect(0, 0, getWidth(), 1, paint);
        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), paint);
    }

    @Override
    public void onClick(View v)
    {
        // Relies on listView being set by addItem; the window switch happens before the list's
        // listener learns of the selection.
        WindowController.getInstance().switchToWindow(window);
        listView.selectItem(this);
    }
}
