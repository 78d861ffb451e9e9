package com.tencent.mtt.browser.homepage.view;

public class BottomBarView {
}
