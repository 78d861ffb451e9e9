/*
 * A vertical stack of MultiWindowSimpleItem rows that passes their select, close and delete events
 * on to a MultiWindowSimpleListListener. When no listener is set, those events are dropped. The
 * list can also block its own touch handling, highlight the title of the current window's row,
 * move every close button's right margin when the orientation changes, and reload its background
 * colour when the theme changes.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class MultiWindowSimpleList extends QBLinearLayout
{
    /**
     * Only onTouchEvent reads this flag. Children receive their events before this method runs, so
     * row and close-button taps are handled whether or not the flag is set.
     */
    private boolean touchEnabled = true;
    
    public MultiWindowSimpleListListener listener;
    
    public MultiWindowSimpleList(Context context)
    {
        super(context);
        initBackground();
    }
    
    private void initBackground()
    {
        setBackgroundColor(ResourceUtils.getColor(R.color.theme_multi_window_simple_item_bkg_color_normal));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!touchEnabled)
        {
            // Returning true consumes the event without doing anything, so the list's own touch
            // handling is switched off.
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    public void enableTouch()
    {
        touchEnabled = true;
    }
    
    public void highlightItems()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view != null && view instanceof MultiWindowSimpleItem)
            {
                MultiWindowSimpleItem item = (MultiWindowSimpleItem) view;
                
                // Only the current window's title gets the highlight colour; the other rows keep
                // the colour they already have.
                if(WindowController.getInstance().isCurrentWindow(item.window.windowId))
                {
                    item.titleView.setTextColor(ResourceUtils.getColor(R.color.theme_multi_window_item_text_highlight));
                }
            }
        }
    }
    
    public void disableTouch()
    {
        touchEnabled = false;
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }
    
    /**
     * 添加item到列表中
     * @param item
     */
    public void addItem(MultiWindowSimpleItem item)
    {
        if(null != item)
        {
            // Sets the back-reference before adding the row, so that the row's tap and close
            // handlers can reach this list.
            item.listView = this;
            addView(item);   
        }
    }
    
    /**
     * 选中列表中的某项
     * @param item指明具体的item
     */
    public void selectItem(MultiWindowSimpleItem item)
    {
        if(null != item && null != listener)
            listener.onSelectItem(item);
    }
    
    /**
     * 删除列表中的某项
     * @param item指明具体的item
     */
    public void deleteItem(MultiWindowSimpleItem item)
    {
        if(null != item && null != listener)
            listener.onDeleteItem(item);
    }
    
    /**
     * The row's close button calls this just before deleteItem, so the listener gets onCloseItem
     * first and then onDeleteItem.
     */
    public void closeItem(MultiWindowSimpleItem item)
    {
        if(null != item && null != listener)
            listener.onCloseItem(item);
    }
    
    /**
     * 根据横屏竖屏调整关闭按钮的右边距
     * @param bLandScape
     */
    public void updateCloseMargin(boolean bLandScape)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view != null && view instanceof MultiWindowSimpleItem)
            {
                MultiWindowSimpleItem item = (MultiWindowSimpleItem) view;
                if (item != null && item.closeButton != null)
                {
                    // The existing params object is changed in place and then passed to
                    // updateViewLayout, which requests a new layout so that the new margin is
                    // applied.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item.closeButton.getLayoutParams();
                    
                    if (bLandScape)
                        lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_close_land_margin);
                    else
                        lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.multiwindow_simple_close_margin);
                    
                    item.updateViewLayout(item.closeButton, lp);
                }
            }
        }
    }
    
    //刷新主题
    public void refreshTheme()
    {
        // Repeats what initBackground does, so the background colour is read again from the
        // current theme.
        setBackgroundColor(ResourceUtils.getColor(R.color.theme_multi_window_simple_item_bkg_color_normal));
    }
}
