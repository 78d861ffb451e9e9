package com.tencent.mtt.browser.homepage.view;

public interface HomeFeedsCallback {
}
