package com.tencent.mtt.browser.homepage.feeds.card;

/**
 * Tag styles are label styles.
 */
public class TagResources extends FeedsLabelStyles {
}
