/*
 * Collects dialog settings through setters and turns them into either a list-dialog wrapper
 * (build) or a plain alert dialog (create). build passes the title, the content view, the item,
 * icon, image and sub-text arrays, and the flags to DialogWrapper, which in turn calls create on
 * new builders of its own. The message, button texts, click listener, autoDismiss, dismissOnBack
 * and titleHeight are read only by create. Only some setters return the builder, so chaining works
 * only with those. No value is checked until build or create runs.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;

public class DialogBuilder {
    private String title;
    private View contentView;
    private String[] items;
    private String[] subTexts;
    private Bitmap[] images;
    private Bitmap[] icons;
    /**
     * -1 matches no row, so nothing starts selected.
     */
    private int defaultIndex = -1;
    /**
     * Handed unchanged to AlertDialog and to DialogWrapper.
     */
    private byte type = 101;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private ItemSelectListener listener;
    private int titleTextSize = 0;
    private String message;
    private String positiveText;
    /**
     * Default style codes used by the one-argument button setters.
     */
    private int positiveType = 1;
    private String negativeText;
    private int negativeType = 3;
    private View.OnClickListener clickListener;
    private boolean autoDismiss = true;
    private boolean dismissOnBack = false;
    private int titleHeight = -1;
    /**
     * -1 leaves every row with its normal tap handling.
     */
    private int cancelItemIndex = -1;
    
    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
    
    public void setItems(String[] items) {
        this.items = items;
    }
    
    public void setType(byte type) {
        this.type = type;
    }
    
    public void setImages(Bitmap[] images) {
        this.images = images;
    }
    
    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }
    
    public void setCanceledOnTouchOutside(boolean canceled) {
        this.canceledOnTouchOutside = canceled;
    }
    
    public DialogWrapper build() {
        DialogWrapper dialog = null;
        // Any exception during construction is logged and null is returned, so callers must
        // check the result.
        try {
            // cancelable is passed in the slot DialogWrapper names center, so it decides whether
            // list rows are centered; canceledOnTouchOutside decides whether two items become
            // buttons.
            dialog = new DialogWrapper(title, contentView, items, icons, images, defaultIndex, type, cancelable, canceledOnTouchOutside, titleTextSize, subTexts);
            dialog.setListener(listener);
            final DialogWrapper wrapper = dialog;
            // getItemView returns null for an index with no matching row, so an out-of-range
            // cancel index is ignored.
            View cancelItem = cancelItemIndex >= 0 ? dialog.getItemView(cancelItemIndex) : null;
            if (cancelItem != null) {
                // A View holds one click listener, so this replaces the row's earlier one with a
                // listener that only dismisses.
                cancelItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wrapper.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("DialogBuilder", "build failed", e);
            dialog = null;
        }
        return dialog;
    }

    public void setTitle(int titleId) {
        this.title = ResourceUtils.getString(titleId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int resId) {
        setMessageRes(resId);
    }

    /** The message from a resource (the dialog draws every message in its one style). */
    public DialogBuilder setMessage(int resId, int style) {
        setMessageRes(resId);
        return this;
    }

    public void setMessageRes(int resId) {
        setMessage(ResourceUtils.getString(resId));
    }

    /** A second line of the message. */
    public void setSubMessageRes(int resId) {
        String sub = ResourceUtils.getString(resId);
        // With message A and sub-line B the result is A, a newline, then B; with no message yet,
        // the sub-line becomes the whole message.
        message = message == null ? sub : message + "\n" + sub;
    }

    public void setPositiveButtonRes(int resId, int style) {
        setPositiveButton(ResourceUtils.getString(resId), style);
    }

    public void setNegativeButtonRes(int resId, int style) {
        setNegativeButton(ResourceUtils.getString(resId), style);
    }

    /** The first free button: positive, then negative. */
    public DialogBuilder addButton(String text, int style) {
        // A slot is free only while positiveText is null; after that, every later call overwrites
        // the negative button.
        if (positiveText == null) {
            setPositiveButton(text, style);
        } else {
            setNegativeButton(text, style);
        }
        return this;
    }

    public void addButton(int resId, int style) {
        addButton(ResourceUtils.getString(resId), style);
    }

    public DialogBuilder setPositiveButton(int resId) {
        setPositiveButton(ResourceUtils.getString(resId));
        return this;
    }

    public DialogBuilder setNegativeButton(int resId) {
        setNegativeButton(ResourceUtils.getString(resId));
        return this;
    }

    public void setPositiveButton(String text) {
        setPositiveButton(text, 1);
    }

    public DialogBuilder setPositiveButton(String text, int style) {
        this.positiveText = text;
        this.positiveType = style;
        return this;
    }

    public void addPositiveButton(String text, int style) {
        setPositiveButton(text, style);
    }

    public void setNegativeButton(String text) {
        setNegativeButton(text, 3);
    }

    public DialogBuilder setNegativeButton(String text, int style) {
        this.negativeText = text;
        this.negativeType = style;
        return this;
    }

    public void addNegativeButton(String text, int style) {
        setNegativeButton(text, style);
    }

    /** Receives the button clicks: view id 100 is the positive button, 101 the negative one. */
    public void setButtonClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setButtonClickListener(listener);
    }

    public DialogBuilder setButtonListener(View.OnClickListener listener) {
        setButtonClickListener(listener);
        return this;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setSubTexts(String[] subTexts) {
        this.subTexts = subTexts;
    }

    public void setIcons(Bitmap[] icons) {
        this.icons = icons;
    }

    public void setIcon(Bitmap icon) {
        // null clears the icons rather than storing a one-element array that holds null.
        this.icons = icon == null ? null : new Bitmap[] { icon };
    }

    /** The item at index (a "Cancel" row) only closes the list dialog. */
    public void setCancelIndex(int index) {
        this.cancelItemIndex = index;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** With a custom click listener the buttons do not close the dialog by themselves. */
    public void setUseCustomClickListener(boolean custom) {
        // Shares the autoDismiss field with setAutoDismiss, so whichever is called later wins.
        this.autoDismiss = !custom;
    }

    public void setDismissOnBack(boolean dismiss) {
        this.dismissOnBack = dismiss;
    }

    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
    }

    public void setTitleHeight(int height) {
        this.titleHeight = height;
    }

    /** The dialog over the activity in front. */
    public AlertDialog create() {
        // Falls back to the application context when no activity is in front.
        Context context = FunctionWindowManager.getInstance().getCurrentActivity();
        return create(context != null ? context : AppContext.getContext());
    }

    public AlertDialog create(Context context) {
        AlertDialog dialog = new AlertDialog(context, title, positiveText, positiveType, negativeText, negativeType,
                null, 0, AlertDialog.ButtonStyle.WHITE_WITHOUT_HEADER, true, type, titleHeight);
        if (message != null) {
            dialog.setMessage(message);
        }
        if (contentView != null) {
            dialog.addContent(contentView);
        }
        // 0 or below keeps the dialog's default title size.
        if (titleTextSize > 0) {
            dialog.setTitleTextSize(titleTextSize);
        }
        // The raw value also goes to the constructor above; this call applies only positive
        // heights.
        if (titleHeight > 0) {
            dialog.setTitleHeight(titleHeight);
        }
        dialog.setBackKeyCancelable(cancelable);
        // cancelable false also turns off cancelling on an outside touch, whatever
        // canceledOnTouchOutside holds.
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.setAutoDismiss(autoDismiss);
        dialog.setDismissOnBack(dismissOnBack);
        dialog.setButtonClickListener(clickListener);
        return dialog;
    }
}
