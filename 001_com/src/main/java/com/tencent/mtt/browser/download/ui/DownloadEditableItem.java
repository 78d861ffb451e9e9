/*
 * A row in an editable recycler list that shows a single-line title with a right arrow, wrapped in
 * an ItemContainerLayout that becomes the holder's contentView. Entering edit mode disables clicks
 * and the title and hides the arrow; leaving edit mode restores them. setTitle applies the same
 * state from the controller's current mode, so a rebound row matches the list. onItemClick ignores
 * rapid repeat taps, then loads file data and asks FunctionWindowManager to show window 105.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.file.db.FileDataManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

import java.util.concurrent.ExecutorService;

public class DownloadEditableItem extends EditableViewHolder {

    private QBTextView titleView = null;

    private MaskImageView arrowView = null;

    ItemContainerLayout container = null;

    protected int itemType = 0;
    protected int itemState = 0;
    protected boolean clickable = true;

    public ExecutorService executor = null;

    DownloadController controller = null;
    boolean visible = true;
    /**
     * Time of the last click, whether accepted or ignored, used for the 500 ms repeat-tap check.
     */
    private long     lastClickTime = 0;
	

	
    /**
     * controller must not be null, because setTitle calls controller.isEditMode().
     */
    public DownloadEditableItem(Context context, DownloadController controller) {
        
    	this.controller = controller;
    	
    	container = new ItemContainerLayout(context);

        container.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dl_item_right_margin), 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        lp.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.dl_file_icon_left_margin), 0, 0, 0);

        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // title
        titleView = new QBTextView(context);
        titleView.setSingleLine(true);
        // Middle ellipsis keeps both the start and the end of a long title visible.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        titleView.setTextColorIds(R.color.theme_common_color_a1, 0, 0, 128);
        titleView.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T3));
        
        // Weight 1 gives the title the remaining width, which keeps the arrow at the right edge.
        container.addItemView(titleView, lp, 1);
        
        // 箭头
        arrowView = new MaskImageView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        lp.setMargins(0, 0, 0, 0);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        
        container.addItemView(arrowView, lp, 4);
        
        arrowView.setImageNormalIntIds(R.drawable.theme_item_arrow_normal, R.color.theme_item_arrow_normal);

        // contentView comes from EditableViewHolder; the container becomes this row's view.
        contentView = container;
        
    }

    public void setTitle(final String text) {

        // Reads the mode on every bind so that a recycled row shows the current edit state.
        if (controller.isEditMode()) {
            
            setClickEnabled(false);

            titleView.setEnabled(false);
            arrowView.setVisibility(View.GONE);
        }
        else {
            setClickEnabled(true);
            
            titleView.setEnabled(true);
            arrowView.setVisibility(View.VISIBLE);
        }
        titleView.setText(text);
    }

    @Override
    public void onEnterEditMode(boolean removeImediately) {
    	
    	 setClickEnabled(false);
         
         titleView.setEnabled(false);
         arrowView.setVisibility(View.GONE);

    }

    @Override
    public void onExitEditMode() {
        
    	setClickEnabled(true);
        
        titleView.setEnabled(true);
        arrowView.setVisibility(View.VISIBLE);

    }


    /**
     * Any tap within 500 ms of the previous tap is ignored and still resets the timer. With taps
     * at 0, 400 and 800 ms, only the first opens the window, because each later tap is 400 ms
     * after the one before.
     */
    public void onItemClick() {
    	long current = System.currentTimeMillis();
    	if(current - lastClickTime <= 500)
    	{
    		lastClickTime = current;
    		return;
    	}
    	lastClickTime = current;
        StatManager.getInstance().reportEvent("AHNG300");
        
        // Loads file data before the window is shown.
        FileDataManager.getInstance().loadData();
        FunctionWindowManager.getInstance().showWindow(105);
    }
}
