package com.tencent.mtt.base.ui.dialog;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Collects dialog options and builds a DialogWrapper. By default type is 101, nothing is
 * preselected, and canceledOnTouchOutside is true, so exactly two items yield a two-button dialog.
 */
public class DialogBuilder {
    private String title;
    private View contentView;
    private String[] items;
    private String[] subTexts;
    private Bitmap[] images;
    private Bitmap[] icons;
    private int defaultIndex = -1;
    private byte type = 101;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private ItemSelectListener listener;
    private int titleTextSize = 0;
    
    public void setTitle(String title) {
        this.title = title;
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
        // Any exception during construction is swallowed and null is returned, so callers must
        // check the result.
        try {
            dialog = new DialogWrapper(title, contentView, items, icons, images, defaultIndex, type, cancelable, canceledOnTouchOutside, titleTextSize, subTexts);
            dialog.setListener(listener);
        } catch (Exception e) {
        }
        return dialog;
    }
}
