package com.tencent.mtt.browser.homepage.view.feeds;

public class FeedsContentView {
}
