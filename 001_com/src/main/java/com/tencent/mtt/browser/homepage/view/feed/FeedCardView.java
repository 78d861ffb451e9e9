package com.tencent.mtt.browser.homepage.view.feed;

public class FeedCardView {
}
