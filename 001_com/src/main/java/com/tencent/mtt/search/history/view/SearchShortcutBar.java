/*
 * Shows a horizontal row of equal-width buttons, one for each entrance item from
 * SearchEntranceManager, and passes a tapped item's type to the SearchActionListener as the
 * entered id. While attached, the bar is the manager's entrance callback. Change notices are
 * posted to a Handler, which rebuilds the buttons in refresh.
 */
package com.tencent.mtt.search.history.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.res.values.ids.ColorIds;
import com.tencent.mtt.external.res.values.ids.DimenIds;
import com.tencent.mtt.external.res.values.ids.StringIds;
import com.tencent.mtt.search.suggest2.HotWord;
import com.tencent.mtt.search.suggest2.SearchEntranceManager;
import com.tencent.mtt.search.ui.SearchActionListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

public class SearchShortcutBar extends QBLinearLayout
        implements Handler.Callback, View.OnClickListener, SearchEntranceManager.EntranceCallback
{
    private Context context;
    private ArrayList<HotWord> items;
    private ArrayList<QBIconTextButton> buttons;
    private SearchActionListener listener;
    /**
     * Bound to the looper of the thread that constructs the bar; entrance changes reach refresh
     * through it.
     */
    private Handler handler;

    public SearchShortcutBar(Context context, SearchActionListener listener)
    {
        super(context);

        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        this.listener = listener;
        
        setPadding(ResourceUtils.getDimensionPixelSize(DimenIds.shortcut_bar_padding), 0,
                ResourceUtils.getDimensionPixelSize(DimenIds.shortcut_bar_padding), 0);
        
        this.handler = new Handler(this);
        this.buttons = new ArrayList<QBIconTextButton>();
        // Builds the first set of buttons while the bar is not yet attached, so it does not
        // register as the callback here.
        refresh();
    }
    
    private QBIconTextButton createButton(HotWord item)
    {
        QBIconTextButton button = new QBIconTextButton(context, 3);
        // Zero width with weight 1 splits the bar's width evenly among the buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(button, params);
        
        // Types 1 to 4 each map to their own color, and any other type keeps 0.
        int textColor = 0;
        
        switch(item.type)
        {
        	case 1:
        		textColor = ColorIds.shortcut_color_type_1;
        		break;
        	case 2:
        		textColor = ColorIds.shortcut_color_type_2;
        		break;
        	case 3:
        		textColor = ColorIds.shortcut_color_type_3;
        		break;
        	case 4:
        		textColor = ColorIds.shortcut_color_type_4;
        		break;
        	default:
        		break;
        }        

        // the entrance type doubles as the view id reported on click
        button.setId(item.type);
        button.setText(item.title);
        button.contentView.setBackgroundNormalIds(ColorIds.shortcut_button_background, 0);
        button.setTextSize(ResourceUtils.getDimensionPixelSize(DimenIds.shortcut_text_size));
        button.setIconId(StringIds.shortcut_icon);
        button.setIconSize(ResourceUtils.getDimensionPixelSize(DimenIds.shortcut_icon_size));
        button.setTextColorId(textColor);
        button.setOnClickListener(this);
        
        return button;
    }
    
    private void refresh()
    {
        items = SearchEntranceManager.getInstance().getEntranceItems();
        // Registering here as well means every rebuild while attached leaves this bar as the
        // active callback.
        if(getWindowToken() != null)
        {
            SearchEntranceManager.getInstance().setCallback(this);
        }
        
        // A null or empty entrance list leaves the existing buttons in place rather than clearing
        // the bar.
        if(items != null && items.size() > 0)
        {
            removeAllViews();
            buttons.clear();
            
            for(HotWord item : items)
            {
                QBIconTextButton button = createButton(item);
                buttons.add(button);
            }
        }
    }
    
    @Override
    public void onEntranceChanged()
    {
        // rebuild the buttons on the handler's thread
        handler.sendEmptyMessage(100);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case 100:
                refresh();
                break;
        }

        // Returning false leaves the message unhandled, so the Handler's own handleMessage also
        // runs.
        return false;
    }

    @Override
    protected void onAttachedToWindow()
    {
        SearchEntranceManager.getInstance().setCallback(this);

        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v)
    {
        if(listener != null)
        {
            // The view id is the entrance type that createButton set on the button.
            listener.onEnter(v.getId());
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Clears the manager's callback outright, so no change notices reach this bar after it is
        // detached.
        SearchEntranceManager.getInstance().setCallback((SearchEntranceManager.EntranceCallback) null);

        super.onDetachedFromWindow();
    }
}
