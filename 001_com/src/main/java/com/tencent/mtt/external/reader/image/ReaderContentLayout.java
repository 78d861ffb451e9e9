/*
 * A linear layout subclass with a single visibility switch between VISIBLE and INVISIBLE. Its only
 * constructor is protected, so instances come from subclasses or this package.
 */
package com.tencent.mtt.external.reader.image;

import android.view.View;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class ReaderContentLayout extends QBLinearLayout {
    protected ReaderContentLayout() {
        super(null);
    }

    /**
     * 隐藏时使用INVISIBLE，保留布局占位
     *
     * @param bVisible
     */
    public void setContentVisible(boolean bVisible) {
        if (bVisible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.INVISIBLE);
        }
    }

}
