/*
 * Builds a vertical pop-up menu from a list of item views supplied by the caller, and sizes it
 * from a numeric style code. Callers add items with addItem and then call ensureLayout, which
 * rebuilds only once until refresh clears the laidOut flag. rebuildLayout clears every child view
 * and picks the menu width and a starting height for the style. It then calls layoutItems, which
 * re-adds each visible item with its pressed background and an optional divider, caps the counted
 * height, and writes the width and height into this view's own layout params. Each step reads the
 * style code, the margins and the divider flag from shared fields, and the divider drawing code
 * reads them too.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.LinearTouchHandler;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

public class CenterPopMenu extends LinearTouchHandler 
{

    public static final Integer ZERO = 0;
    /**
     * Holds the items in the order they were added; layoutItems walks this list on every rebuild,
     * and getItems hands out the list itself.
     */
    private ArrayList<QBLinearLayout> items;

    /**
     * Set by rebuildLayout and grown by layoutItems. They are package-visible, and the custom
     * dividers also read them when they draw, so they always hold the values from the last
     * rebuild.
     */
    int  menuWidth;
    int  menuHeight;
    private int selection = 0;
    private boolean laidOut = false;
    /**
     * Style code, 200 unless the three-argument constructor or setMenuStyle changes it. It selects
     * the width, the height cap, the item padding and backgrounds, and the kind of divider.
     */
    private int menuStyle = 200;
    
    /**
     * Used as vertical padding by setBackgroundDrawable and added to the starting height; style
     * 210 sets both to zero in init.
     */
    private int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_top_margin);
    private int bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_bottom_margin);
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private boolean showDividers = true;
    private ColorDrawable pressedBackground = new ColorDrawable(ResourceUtils.getColor(R.color.video_pop_menu_item_press));
    
    /**
     * Height the menu may use; layoutItems caps the counted height at 90% of it, rounded down to
     * whole rows.
     */
    int availableHeight  ;
    int lineColor1 =  ResourceUtils.getColor(R.color.video_pop_line_color1);
    int lineColor2 = ResourceUtils.getColor(R.color.video_pop_line_color2);
    /**
     * Keeps the default style 200.
     */
    public CenterPopMenu(Context ctx,int availableHeight)
    {
        super(ctx);
        init(availableHeight);
    }
    /**
     * menuStyle is assigned before init so that the style-210 branch in init sees it.
     */
    public CenterPopMenu(Context context,int height,int style) {
		super(context);
		menuStyle = style;
		init(height);
	}
	/**
	 * Only style 210 keeps dividers and zero margins; every other style turns dividers off. This
	 * runs only at construction, so a later setMenuStyle does not redo these choices.
	 */
	private void init(int height)
    {
        items = new ArrayList<QBLinearLayout>();
        availableHeight = height;
        setTouchEnabled(true);

        setFocusEffectEnabled(false);
        setPressEffectEnabled(false);
        
        if(menuStyle ==  210)
        {
        	topMargin = 0;
        	bottomMargin = 0;
        	setShowDividers(true);
        }else
        {
        	setShowDividers(false);
        }
    }

	/**
	 * Removing all children first keeps repeated rebuilds from duplicating items or dividers.
	 * Styles 200 and 203 to 210 start the height at the shared margins; any other code falls
	 * through to the bookmark width and bookmark margins.
	 */
	private void rebuildLayout() {
		this.removeAllViews();
		if (menuStyle == 200) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_width);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 210) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_width_wechat);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 203) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_width);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 204) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_plugin_width);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 205) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.video_pop_menu_width);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 206) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.video_hd_pop_menu_width);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 207) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_126);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 208) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_100);
			menuHeight = topMargin + bottomMargin;
		} else if (menuStyle == 209) {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_width);
			menuHeight = topMargin + bottomMargin;
		} else {
			menuWidth = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_width_bookmark);
			menuHeight = ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_dialog_margin_top)
					+ ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_dialog_margin_bottom);
		}

		layoutItems();
	}
    
    /**
     * Reads the layout params of each item and of this view, so all of them must be set before
     * this runs. Pressed backgrounds depend on the list index, not the visible position: a
     * single-item list gets the all-corners drawable, otherwise index 0 gets the top one, the last
     * index the bottom one, and the rest the plain one.
     */
    private void layoutItems()
    {
        boolean lightOpened = AppSettings.getInstance().isLightOpened();
        int totalH=0;
    	int titleLineMargin = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_title_line_margin);
    	final int lineHeight = ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_line_height);

        QBLinearLayout item;
    	if(items!=null)
        {
            int size = items.size();
            boolean bValidHeight = true;
            for(int i=0;i<size;i++)
            {
                item = items.get(i);
                
                if(item.getVisibility()  != QBLinearLayout.VISIBLE )
                {
                    // When the last item is hidden and is not the first, the most recent child is
                    // dropped only with dividers on and a visible previous item, so that child is
                    // the divider added after it.
                    if(i==size-1 && i>0 && showDividers && getChildCount()>0)
                        this.removeViewAt(getChildCount()-1);
                    continue;
                }

                if(size == 1)
                {
                    item.setPressedBackgroundIds(0,	R.drawable.popup_item_pressed_circular_four_bkg, 0);
                }
                else
                {
                    if(i == 0)
                    {
                        item.setPressedBackgroundIds(0,R.drawable.popup_item_pressed_circular_top_bkg,0);
                    }
                    else if(i==size-1)
                    {
                        item.setPressedBackgroundIds(0,R.drawable.popup_item_pressed_circular_bottom_bkg,0);
                    }
                    else
                    {
                        item.setPressedBackgroundIds(0,R.drawable.popup_item_pressed_circular_none_bkg,0);
                    }
                }

                if(menuStyle == 209 || menuStyle == 200 || menuStyle == 204)
                    item.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_new_padding_left), 0, 0, 0);
                
                // Style 205 uses a flat press colour. Style 210 clears the padding and uses its
                // own normal and pressed colours.
                if(menuStyle == 205)
                {
                	this.setPressEffectEnabled(false);
                	item.setBackgroundNormalPressIds(QBStyleConstants.NONE, QBStyleConstants.NONE, QBStyleConstants.NONE, R.color.video_pop_menu_item_press);
                }
                else if(menuStyle == 210)
                {
                	item.setPadding(0, 0, 0, 0);
                	item.setBackgroundNormalPressIds(R.drawable.popup_item_normal_bkg_wechat, R.color.file_memu_item_normal_wechat, QBStyleConstants.NONE, R.color.file_memu_item_pressed_wechat);
                }
                
                //计算窗口高度
                if(totalH==0)
                {
                	// The cap is computed once, from the first visible item, and reused on the
                	// assumption that all rows are equally tall. Example: availableHeight 1000,
                	// item height 100, lineHeight 2 gives (int)900/102 = 8 rows, so 8*102 = 816
                	// plus margins. Styles 200 and 209 add the normal margins when isLightOpened
                	// is true and the night margins otherwise; other styles add the bookmark
                	// margins.
                	if (menuStyle == 200 || menuStyle == 209)
                	{
                		if (lightOpened)
                		{
                			int height = availableHeight ;
                        	totalH = (int)( height * 0.9)/(item.getLayoutParams().height + lineHeight) *( item.getLayoutParams().height + lineHeight );
                        	totalH = totalH + topMargin + bottomMargin; 
                		} 
                		else 
                		{
                			int height = availableHeight ;
                        	totalH = (int)( height * 0.9)/(item.getLayoutParams().height + lineHeight) *( item.getLayoutParams().height + lineHeight );
                        	totalH = totalH + ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_top_margin_night) 
									+ ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_bottom_margin_night);
                		}
                	}
                	else
                	{
                		int height = availableHeight ;
                    	totalH = (int)( height * 0.9)/(item.getLayoutParams().height + lineHeight) *( item.getLayoutParams().height + lineHeight );
                    	totalH = totalH + ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_dialog_margin_top) + ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_dialog_margin_bottom); 
                	}
                }
                	
                // menuHeight grows by one row (item height plus lineHeight) while it stays within
                // the cap. At the first row that would overflow, it drops one trailing lineHeight
                // and stops growing, yet that item and all later ones are still added. Example:
                // start 20, cap 836, rows of 102: eight rows reach exactly 836, the ninth fails,
                // and the height ends at 834.
                if(bValidHeight)
                {
                	if(menuHeight + item.getLayoutParams().height + lineHeight <= totalH)
                	{
                		menuHeight = menuHeight + item.getLayoutParams().height + lineHeight;
                	}
                	else
                	{
                		bValidHeight = false;
                		menuHeight = menuHeight - lineHeight;
                	}
                }
                this.addView(item);
                // Divider kind depends on style: 205, 206 and 208 get a custom-drawn divider two
                // lines tall, 210 a one-pixel line, and the rest one lineHeight. The first branch
                // catches 208, so the 207/208 colour test below only takes effect for 207.
                if(showDividers && (  i <size-1 ))
                {
                    if(menuStyle == 205 || menuStyle == 206 || menuStyle == 208)
                    {
                    	DividerLayout divider = new DividerLayout(getContext()){
                    		Paint paint = new Paint();
                        	@Override
                        	protected void onDraw(Canvas canvas) {
                        		super.onDraw(canvas);
                        		paint.setColor(lineColor1);
                        		// Draws two bands inset 2 px from the left and ending 4 px short
                        		// of menuWidth: lineColor1 over the first lineHeight, and
                        		// lineColor2 from there down.
                        		canvas.drawRect(2, 0, menuWidth - 4, lineHeight, paint );
                        		paint.setColor(lineColor2);
                        		canvas.drawRect(2, lineHeight, menuWidth - 4, menuHeight, paint);
                        	}
                    	};
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2*lineHeight));
                        divider.setBackgroundColorIds(QBStyleConstants.NONE, R.color.theme_common_color_a2);
                        this.addView(divider);
                    }
                    else if(menuStyle == 210)
                    {
                    	DividerLayout divider = new DividerLayout(getContext());
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
                        divider.setBackgroundColorIds(QBStyleConstants.NONE, R.color.theme_popup_item_line_normal_wechat);
                        this.addView(divider);
                    }
                    else
                    {
                    	DividerLayout divider = new DividerLayout(getContext());
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, lineHeight));
                        
                        if (menuStyle == 207 || menuStyle == 208)
                        {
                        	divider.setBackgroundColorIds(QBStyleConstants.NONE, R.color.video_menu_divider);
                        } else {
                        	divider.setBackgroundColorIds(QBStyleConstants.NONE, R.color.theme_popup_item_line_normal);
                        }
                        this.addView(divider);
                    }
                }
            }
        	
            // The final size goes into this view's own params, and getMenuWidth and getMenuHeight
            // return the same values.
            ViewGroup.LayoutParams plp = getLayoutParams();
            plp.width = menuWidth;
            plp.height = menuHeight;
        }
    }
    
    /**
     * Clears the flag so the rebuild happens right away; call it after adding items or changing
     * the style.
     */
    public void refresh(){
    	laidOut = false;
    	ensureLayout();
    }
    
    public ArrayList<QBLinearLayout> getItems() {
		return items;
	}

	/**
	 * Takes effect only at the next rebuild, through refresh or a first ensureLayout.
	 */
	public void setMenuStyle(int style)
    {
        menuStyle = style;
    }

    /**
     * Only appends; the item shows up after the next rebuild.
     */
    public void addItem(QBLinearLayout item)
    {
        items.add(item);
    }
    
    public void setShowDividers(boolean showDividers) {
		this.showDividers = showDividers;
	}
    
    public int getMenuStyle()
    {
        return menuStyle;
    }
    
    /**
     * The flag is set before rebuilding, so later calls do nothing until refresh.
     */
    public void ensureLayout() {
        if(!laidOut)
        {
            laidOut = true;
            rebuildLayout();
        }
    }
    public int getMenuWidth() {
		return menuWidth;
	}
    
    public int getMenuHeight() {
		return menuHeight;
	}
    
    /**
     * Each background change reapplies topMargin and bottomMargin as padding, matching the margins
     * counted into menuHeight.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
    	super.setBackgroundDrawable(d);
    	setPadding(paddingLeft, topMargin, paddingRight, bottomMargin);
    }
}
