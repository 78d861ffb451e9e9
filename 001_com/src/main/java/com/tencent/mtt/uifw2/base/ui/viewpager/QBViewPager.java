package com.tencent.mtt.uifw2.base.ui.viewpager;

public class QBViewPager {
}
