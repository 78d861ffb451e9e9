package com.tencent.mtt.uifw2.base.ui.viewpager;

public interface OnPageChangeListener {
}
