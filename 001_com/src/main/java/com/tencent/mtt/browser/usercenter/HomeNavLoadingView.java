/*
 * A centred container in the theme colour that shows a spinning image with a loading caption. The
 * caption view is created lazily on the first startLoading() and then kept. stopLoading() stops
 * and hides it, and a later startLoading() shows and restarts it. Both public methods act only
 * while state is 0, its initial value.
 */
package com.tencent.mtt.browser.usercenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

public class HomeNavLoadingView extends QBRelativeLayout
{
    /**
     * Null until a creation attempt succeeds, so every use checks for null first.
     */
    ImageTextView loadingView = null;
    
    private int state = 0;

    public HomeNavLoadingView(Context context)
    {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundNormalIds(QBStyleConstants.NONE, R.color.theme_home_nav_loading_bkg_normal);
    }
    
    private void createLoadingView()
    {
        // Does nothing if a view already exists, so repeated calls never add a second child.
        if(null == loadingView)
        {
            // one retry if the first creation fails
            try
            {
                loadingView = new ImageTextView(getContext(),ImageTextView.Style.ImageTopTextBottom,false);
            }
            catch(Exception e)
            {
                try
                {
                    loadingView = new ImageTextView(getContext(),ImageTextView.Style.ImageTopTextBottom,false);
                }
                catch(Exception e2)
                {
                    // After the second failure the field stays null and setup is skipped.
                    // startLoading then does nothing and tries creating again on its next call.
                    loadingView = null;
                    return;
                }
            }
            
            int size = ResourceUtils.getDimensionPixelSize(R.dimen.home_nav_foldler_loading_item_cardpool_width);
            int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_15);
            
            // The drawable is scaled to a size-by-size square.
            Drawable d = ResourceUtils.getDrawable(R.drawable.theme_loading_fg_normal,size,size);
            loadingView.setImageDrawable(d);
            // The animation starts here already; startLoading calls startLoading() again right
            // after creation, so the start call runs twice on the first use.
            loadingView.startLoading();
            
            int gap = ResourceUtils.getDimensionPixelSize(R.dimen.home_nav_foldler_loading_text_margin_top);
            String text = ResourceUtils.getString(R.string.home_nav_content_loading_text);
            loadingView.setText(text);
            loadingView.setTextSize(textSize);
            loadingView.setImageTextSpacing(gap);
            loadingView.setTextColorId(R.color.theme_home_nav_loading_text_normal);
            
            // Added at wrap size; the CENTER gravity set in the constructor places it in the
            // middle.
            this.addView(loadingView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    
    
    public void startLoading()
    {
        if(0 == state)
        {
            if(null == loadingView)
            {
                createLoadingView();
            }
            
            if(null != loadingView)
            {
                if(loadingView.getVisibility() != View.VISIBLE)
                {
                    loadingView.setVisibility(View.VISIBLE);
                }
                
                loadingView.startLoading();
            }
        }
    }
    
    
    public void stopLoading()
    {
        if(0 == state)
        {
            if(null != loadingView)
            {
                // Stopped before hiding, and set GONE rather than INVISIBLE so it takes no space.
                // If the view was never created, this does nothing.
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
