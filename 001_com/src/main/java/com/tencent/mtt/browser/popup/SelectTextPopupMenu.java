/*
 * Shows a horizontal strip of text-selection actions together with a pointer arrow, as a vertical
 * layout holding the arrow view and the item container. The constructor loads dimensions before
 * building views. After that, setItemFlags rebuilds the buttons from a bit mask, lays them out in
 * the container and resizes this view inside its parent. Each button's id is its flag bit, and
 * clicks go to the listener given to the constructor. indexById and items record the current
 * buttons, which setArrowUp and updatePasteState then adjust.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHelper;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectTextPopupMenu extends QBLinearLayout
{

    /**
     * The labels are resolved once when the class is initialized, so every instance shares the
     * same strings.
     */
    private static final String copyLabel = ResourceUtils.getString(R.string.select_copy);
    private static final String searchLabel = ResourceUtils.getString(R.string.select_search);
    private static final String gotoLabel = ResourceUtils.getString(R.string.select_goto);
    private static final String shareLabel = ResourceUtils.getString(R.string.select_share);
    private static final String cutLabel = ResourceUtils.getString(R.string.select_cut);
    private static final String pasteLabel = ResourceUtils.getString(R.string.select_paste);
    private static final String pasteGoLabel = ResourceUtils.getString(R.string.select_paste_go);
    private static final String moreLabel = ResourceUtils.getString(R.string.select_more);
    private static final String selectLabel = ResourceUtils.getString(R.string.select_select);
    private static final String selectAllLabel = ResourceUtils.getString(R.string.select_all);
    private static final String wechatLabel = ResourceUtils.getString(R.string.select_wechat);


    private QBLinearLayout itemContainer;
    private QBImageView arrowView;
    private boolean arrowUp;
    private int lineWidth;
    private int iconWidth;
    private int widthOffset = 0;
    private int fontSize = 0;
    private int arrowHeight = 0;
    private int arrowWidth = 0;
    private int arrowMargin;
    /**
     * Holds the sum of the item widths plus the gaps between them. It is rebuilt on every
     * setItemFlags and becomes the container's width.
     */
    private int totalWidth = 0;
    private int itemHeight = 0;

    /**
     * Maps a button id (its flag bit) to its position in items. The two are filled together in
     * addItem and cleared together in clearItems.
     */
    private HashMap<Integer, Integer> indexById = new HashMap<Integer, Integer>();
    private List<QBIconTextButton> items = new ArrayList<QBIconTextButton>();


    /**
     * Read only when setItemFlags runs, so changing it takes effect on the next call.
     */
    public boolean selectDisabled = false;

    private OnClickListener clickListener;

    private boolean dividers = false;

    public SelectTextPopupMenu(Context context, OnClickListener clickListener)
    {
        super(context);
        this.clickListener = clickListener;
        // Dimensions must be loaded first, because initView builds the arrow from arrowWidth and
        // arrowHeight.
        loadDimens();
        initView(clickListener);
    }

    /**
     * An item's width is the measured label width plus widthOffset, and the last (more) item also
     * reserves iconWidth for its arrow icon. Example: with label width 40, widthOffset 20 and
     * iconWidth 12, a normal item is 60 wide and the more item 72. The same fontSize is used to
     * measure and to render the label, so the computed width follows the drawn text. The button is
     * only recorded here; layoutItems attaches it to the container.
     */
    private void addItem(int id, String label, boolean islast)
    {
        int strWidth = StringUtils.getStringWidth(label, fontSize);
        QBIconTextButton item = new QBIconTextButton(getContext(), 2);
        item.setId(id);
        item.setTextColorIds(R.color.theme_popup_item_text_normal, R.color.theme_popup_item_text_normal,
                0, 102);
        item.setTextSize(fontSize);
        item.setText(label);
        item.setTextSingleLine(true);
        item.setOnClickListener(clickListener);
        LinearLayout.LayoutParams lp;
        if(!islast){
            lp = new LinearLayout.LayoutParams(strWidth + widthOffset, itemHeight);
        }else{
            lp = new LinearLayout.LayoutParams(strWidth + widthOffset + iconWidth, itemHeight);
            item.setIconImageId(R.drawable.popup_arrow_fg_normal);
            item.setIconMargin(arrowMargin);
        }
        lp.gravity = Gravity.CENTER;
        item.setLayoutParams(lp);
        // The position is recorded before the add, so the index equals the button's place in
        // items.
        indexById.put(id, items.size());
        items.add(item);
        totalWidth += item.getLayoutParams().width;
    }


    /**
     * This runs while items is still empty, so layoutItems returns early. The container gets no
     * layout params until setItemFlags adds at least one item.
     */
    private void initContainer(OnClickListener clickListener)
    {
        itemContainer = new QBLinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setBackgroundNormalIds(R.drawable.popup_page_bkg, QBStyleConstants.NONE);
        itemContainer.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.control_edittext_popup_container_padding_left), 0, ResourceUtils.getDimensionPixelSize(R.dimen.control_edittext_popup_container_padding_right), 0);
        itemContainer.setGravity(Gravity.CENTER);
        layoutItems();
    }


    private void loadDimens()
    {
        widthOffset = ResourceUtils.getDimensionPixelSize(R.dimen.select_menu_width_offset_d);

        itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.popup_select_menu_height);
        fontSize = ResourceUtils.getDimension(R.dimen.common_fontsize_t3);

        arrowMargin = ResourceUtils.getDimension(R.dimen.select_menu_arrow_margin);
        iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.select_pop_menu_item_icon_width);
        lineWidth = ResourceUtils.getDimensionPixelSize(R.dimen.select_menu_line_width);

        Drawable dr = ResourceUtils.getDrawable(R.drawable.popup_arrow_indicator_up);
        // Uses the up-arrow drawable's intrinsic size, and falls back to the arrow_height and
        // arrow_width dimensions only when the drawable is null.
        arrowHeight = (dr == null) ? ResourceUtils.getDimensionPixelSize(R.dimen.arrow_height) : dr.getIntrinsicHeight();
        arrowWidth = (dr == null) ? ResourceUtils.getDimensionPixelSize(R.dimen.arrow_width) : dr.getIntrinsicWidth();
    }

    private void setDividers(boolean hasDividers)
    {
        dividers = hasDividers;
    }


    private void initArrow()
    {
        arrowView = new QBImageView(getContext());
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        arrowView.setLayoutParams(lp);
        arrowView.setBackgroundNormalPressIntIds(
                R.drawable.popup_arrow_indicator_up, 0, 0);
    }


    /**
     * Returns without touching the container when there are no items, which leaves the previous
     * views and size in place. Otherwise it re-adds every item in list order, each with a pressed
     * background shaped to its position.
     */
    private void layoutItems()
    {
        if(items == null || items.size() < 1)
            return;

        setDividers(false);

        itemContainer.removeAllViews();
        int count = items.size();

        for(int i = 0 ; i < count ; i ++){
            QBIconTextButton item = items.get(i);

            // A single item gets corners on all sides, the first item the left corners, the last
            // item the right corners and middle items none. Together the pressed states form one
            // rounded strip.
            if(count == 1){
                item.setBackgroundIds(0,
                        R.drawable.popup_item_pressed_circular_four_bkg, 0);
            }else if(i == 0){
                item.setBackgroundIds(0,
                        R.drawable.popup_item_pressed_circular_left_bkg, 0);

            }else if(i == count -1){
                item.setBackgroundIds(0,
                        R.drawable.popup_item_pressed_circular_right_bkg, 0);
            }else{
                item.setBackgroundIds(0,
                        R.drawable.popup_item_pressed_circular_none_bkg, 0);
            }

            itemContainer.addView(item);
            if(i != count - 1 && count != 1 && dividers){
                itemContainer.addView(createDivider());
            }
        }

        // Reserves lineWidth between each neighbouring pair of items. Example: three items 60, 70
        // and 72 wide with lineWidth 1 give 202 + 2 = 204.
        if(count > 1){
            totalWidth += (count-1)*lineWidth;
        }
        itemContainer.setLayoutParams(
                new LinearLayout.LayoutParams(totalWidth, itemHeight));
    }

    private DividerLayout createDivider()
    {
        DividerLayout divider = new DividerLayout(getContext());
        divider.setLayoutParams(
                new LinearLayout.LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
        divider.setBackgroundIds(QBStyleConstants.NONE, R.color.theme_popup_item_line_normal);
        return divider;
    }

    private void clearItems()
    {
        indexById.clear();
        items.clear();
        totalWidth = 0;
    }

    /**
     * Reads the width stored by layoutItems, so it needs an earlier setItemFlags call that added
     * at least one item.
     */
    public int getContentWidth()
    {
        return itemContainer.getLayoutParams().width;
    }

    // each bit of flags enables the menu item whose id is that bit
    public void setItemFlags(int flags)
    {
        // clearItems resets totalWidth to 0, so widths from the previous flag set do not pile up.
        clearItems();
        // Buttons are added in this fixed order, not in bit order, and each id equals the bit
        // tested. Example: flags 0x21 gives copy then paste, and 0xA1 gives copy, paste and then
        // more, which carries the arrow icon.
        if((flags & 1) > 0)
            addItem(1, copyLabel, false);
        if((flags & 0x100) > 0)
            addItem(256, searchLabel, false);
        if((flags & 0x400) > 0)
            addItem(1024, gotoLabel, false);
        if((flags & 0x40) > 0)
            addItem(64, shareLabel, false);
        if((flags & 0x200) > 0)
            addItem(512, wechatLabel, false);
        if((flags & 0x10) > 0)
            addItem(16, cutLabel, false);
        if((flags & 0x20) > 0)
            addItem(32, pasteLabel, false);
        // The select entry is skipped whenever selectDisabled is true, even if bit 2 is set.
        if(!selectDisabled && (flags & 2) > 0)
            addItem(2, selectLabel, false);
        if((flags & 4) > 0)
            addItem(4, selectAllLabel, false);
        if((flags & 8) > 0)
            addItem(8, pasteGoLabel, false);
        if((flags & 0x80) > 0)
            addItem(128, moreLabel, true);

        layoutItems();
        ViewGroup.LayoutParams lp;
        // Resizes only when attached to a ViewGroup. The content width and height are written into
        // the existing layout params before updateViewLayout applies them.
        if(getParent()!=null && getParent() instanceof ViewGroup)
        {
            lp = getLayoutParams();
            lp.width = getContentWidth();
            lp.height = getContentHeight();
            ((ViewGroup)getParent()).updateViewLayout(this, getLayoutParams());
        }

    }

    /**
     * The arrow is added before the container, so it starts above the items, matching the up
     * drawable that initArrow sets.
     */
    public void initView(OnClickListener clickListener)
    {
        setOrientation(LinearLayout.VERTICAL);
        initContainer(clickListener);
        initArrow();
        addView(arrowView);
        addView(itemContainer);
    }

    /**
     * Does nothing unless needPaste is true and the current flag set added the paste button (id
     * 32). In that case the button is enabled exactly when ClipboardHelper.hasText() returns true.
     */
    public void updatePasteState(boolean needPaste){
        if(needPaste && indexById.containsKey(32)){
            QBIconTextButton item = items.get(indexById.get(32));
            if(item != null){
                if(ClipboardHelper.hasText())
                    item.setEnabled(true);
                else
                    item.setEnabled(false);
            }
        }
    }

    /**
     * Has the same precondition as getContentWidth. The result is the arrow height plus
     * itemHeight.
     */
    public int getContentHeight()
    {
        return arrowHeight + itemContainer.getLayoutParams().height;
    }


    /**
     * bringChildToFront moves a child to the end of the child list, which in this vertical layout
     * places it at the bottom. With isUp the container goes last, so the arrow sits above the
     * items. Otherwise the arrow goes last and points down from below them.
     */
    public void setArrowUp(boolean isUp)
    {
        arrowUp = isUp;
        if(isUp){
            arrowView.setBackgroundNormalPressIntIds(
                    R.drawable.popup_arrow_indicator_up, 0, 0);
            bringChildToFront(itemContainer);
        }else{
            arrowView.setBackgroundNormalPressIntIds(
                    R.drawable.popup_arrow_indicator_down, 0, 0);
            bringChildToFront(arrowView);
        }
    }

}
