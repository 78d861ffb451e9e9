/*
 * Works in one of two modes chosen in setup. With canceledOnTouchOutside set and exactly two
 * items, the title becomes the message and the items become the positive and negative buttons.
 * Otherwise the items become list rows with ids 0 to n-1, separated by dividers and placed after
 * any custom content view. Row taps reach onClick and button taps reach the listener installed in
 * setup, and both send the tapped view's id to the single ItemSelectListener. getItemView and
 * setItemTextColor find views again using the same mode test and contentStartIndex.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

/**
 * Builds a AlertDialog from plain arrays and reports taps through ItemSelectListener as a
 * position in itemTexts or a button's view id.
 */
public class DialogWrapper implements OnClickListener {
    private AlertDialog dialog;
    ItemSelectListener listener;
    
    private int defaultSelectedIndex = -1;
    private String[] itemTexts;
    private Bitmap[] itemIcons;
    private Bitmap[] itemImages;
    private String[] itemSubTexts;
    /**
     * Holds canceledOnTouchOutside; together with exactly two items it tells getItemView and
     * setItemTextColor that the items are buttons, not rows.
     */
    private boolean useTwoButtons;
    /**
     * 1 when a custom content view comes before the rows, so row lookups begin after it.
     */
    private int contentStartIndex;
    
    public DialogWrapper(String title, View contentView, String[] items, 
            Bitmap[] icons, Bitmap[] images, int defaultIndex, byte type, boolean center, boolean canceledOnTouchOutside, int titleTextSize,
            String[] subitems) {
        itemTexts = items;
        itemIcons = icons;
        itemImages = images;
        defaultSelectedIndex = defaultIndex;
        itemSubTexts = subitems;
        setup(title, contentView, type, center, canceledOnTouchOutside, titleTextSize);
    }
    
    private void setup(String title, View contentView, byte type, boolean center, boolean canceledOnTouchOutside, int titleTextSize) {
        contentStartIndex = 0;
        boolean bTwoButtons = false;
        useTwoButtons = canceledOnTouchOutside;
        if (canceledOnTouchOutside && itemTexts != null && itemTexts.length == 2) {
            bTwoButtons = true;
            DialogBuilder builder = new DialogBuilder();
            // In this mode the title is shown as the message, and the new builder has no title of
            // its own.
            builder.setMessage(title);
            builder.setPositiveButton(itemTexts[0]);
            builder.setNegativeButton(itemTexts[1]);
            builder.setType(type);
            builder.setTitleTextSize(titleTextSize);
            dialog = builder.create();
        } else {
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(title);
            builder.setType(type);
            builder.setTitleHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_title_high_height));
            builder.setTitleTextSize(titleTextSize);
            dialog = builder.create();
            // Any other type gets a content height of at least one line plus equal space above
            // and below (for example, 96 + 2*8 = 112px); its rows make it taller.
            if (type != 102) {
                dialog.setContentHeightFixed(true);
                dialog.setContentHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_line_height) + 2*ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_space_title_null_height));
                dialog.setContentPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_space_title_null_height), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_space_title_null_height));
                dialog.updateContentLayout();
                dialog.setContentGravity(Gravity.CENTER);
            }
            dialog.setAutoAddDivider(false);
        }
        
        // Button taps report the button's own view id, not 0 or 1, even when the buttons hold the
        // two items.
        dialog.setButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemSelected(v.getId());
            }
        });
        
        // Added after the dialog is created and before any row, so the row lookups can skip it by
        // position.
        if (contentView != null) {
            contentStartIndex = 1;
            dialog.addContent(contentView);
        }
        
        if (!bTwoButtons) {
            // With no sub-texts, every row comes from addItem, so item is non-null in the styling
            // block below; once sub-texts are given, even rows made by addItem skip that styling.
            boolean subTextEmpty = itemSubTexts == null;
            if (itemTexts != null) {
                int gap = ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_item_image_text_gap);
                for (int i = 0; i < itemTexts.length; i++) {
                    QBIconTextButton item = null;
                    View btnAdded = null;
                    // For the same index an image takes priority over a sub-text; arrays shorter
                    // than itemTexts stop applying once past their length.
                    if (itemImages != null && i < itemImages.length) {
                        item = dialog.addItem(itemTexts[i], this, itemImages[i]);
                    } 
                    else if (itemSubTexts != null && itemSubTexts.length > i) {
                        btnAdded = dialog.addItemWithSubText(itemTexts[i], itemSubTexts[i], this);
                    }
                    else {
                        item = dialog.addItem(itemTexts[i], this);
                    }
                    if (subTextEmpty) {
                        if (center) {
                            item.setGravity(Gravity.CENTER);
                            item.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_T4));
                        }
                        else {
                            item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        item.textView.setEllipsize(TextUtils.TruncateAt.END);
                        if (itemIcons != null && i < itemIcons.length) {
                            item.imageView.setImageBitmap(itemIcons[i]);
                            item.setDistanceBetweenImageAndText(gap);
                            // Left-aligned rows that have an icon also get the gap as left
                            // padding; centered rows keep their padding.
                            if (!center)
                                item.setPadding(gap, item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom());
                        } else {
                            item.imageView.setVisibility(View.GONE);
                        }
                    }
                    
                    // The id is the position in itemTexts, which onClick reports; dividers and the
                    // content view do not change it.
                    if (item != null)
                        item.setId(i);
                    else if (btnAdded != null) {
                        btnAdded.setId(i);
                    }
                    
                    // For example, three items get two dividers and none after the last row.
                    if (i != itemTexts.length - 1) {
                        dialog.addContent(dialog.createDivider());
                    }
                    
                    // -1 or an index past the end selects nothing.
                    if (i == defaultSelectedIndex)
                    {
                        if (item != null)
                            dialog.setSelectedItem(item);
                        else if (btnAdded != null) {
                            dialog.setSelectedItem(btnAdded);
                        }
                    }
                }
            }
        }
    }
    
    public AlertDialog getDialog() {
        return dialog;
    }
    
    public void setDefaultButton(int index) {
        if (dialog != null) 
            dialog.setDefaultButton(index);
    }
    
    /**
     * In two-button mode only indices 0 and 1 do anything. Otherwise only QBIconTextButton
     * children are counted as items, so dividers, the content view and rows of other types are
     * skipped, and the loop stops at the first match.
     */
    public void setItemTextColor(int itemIndex, int resID)
    {
        if (itemTexts != null)
        {
            if (itemTexts.length == 2 && useTwoButtons) {
            	if (itemIndex == 0) {
        			dialog.getPositiveButton().setTextColor(resID);
            	} else if (itemIndex == 1) {
            		dialog.getNegativeButton().setTextColor(resID);
            	}
            } else { 
                QBLinearLayout contentView = dialog.getContentLayout();
                int count = contentView.getChildCount();
                int index = 0;
                for (int i = contentStartIndex; i < count; i++) {
                    View child = contentView.getChildAt(i);
                    if (child instanceof QBIconTextButton) {
                        if (index == itemIndex) {
                            QBIconTextButton btn = (QBIconTextButton) child;
                            btn.textView.setTextColor(resID);
                            break;
                        }
                        index++;
                    }
                }
            }
        }
    }
    
    public void setOnDismissListener(DialogInterface.OnDismissListener l)
    {
        if (dialog != null) dialog.setOnDismissListener(l);
    }
    
    public void setButtonClickListener(OnClickListener l)
    {
        if (dialog != null)
        dialog.setButtonClickListener(l);
    }
        
    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }
    
    public void setMessage(CharSequence msg)  {
        dialog.setMessage(msg);
    }
    
    public void setTexts(String left, String right) {
        if (dialog != null)
            dialog.setButtonTexts(left, right);        
    }
    
    public void setCancelable(boolean cancelable) {
        dialog.setBackKeyCancelable(cancelable);
    }
    
    /**
     * Returns the view for itemIndex, or null when none matches. With exactly two items and
     * useTwoButtons it returns the positive or negative button; otherwise it counts list rows as
     * setItemTextColor does.
     */
    public View getItemView(int itemIndex) {
        if (itemTexts != null)
        {
            if (itemTexts.length == 2 && useTwoButtons) {
            	if (itemIndex == 0) {
            		return dialog.getPositiveButton();
            	} else if (itemIndex == 1) {
            		return dialog.getNegativeButton();
            	}
            } else { 
                QBLinearLayout contentView = dialog.getContentLayout();
                int count = contentView.getChildCount();
                int index = 0;
                for (int i = contentStartIndex; i < count; i++) {
                    View child = contentView.getChildAt(i);
                    if (child instanceof QBIconTextButton) {
                        if (index == itemIndex) {
                            return child;
                        }
                        index++;
                    }
                }
            }
        }
        return null;
    }
    
    public void show() {
        if (dialog != null) dialog.show();
    }
    
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
        
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }
    
    /**
     * Rows are added with this object as their listener, and a row's id is its position in
     * itemTexts.
     */
    @Override
    public void onClick(View v) {
        if (listener != null && v != null) {
            listener.onItemSelected(v.getId());
        }
    }
}
