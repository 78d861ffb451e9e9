/*
 * Callback that receives a tapped row's index or a button's view id.
 */
package com.tencent.mtt.base.ui.dialog;

public interface ItemSelectListener {
    public void onItemSelected(int index);
}
