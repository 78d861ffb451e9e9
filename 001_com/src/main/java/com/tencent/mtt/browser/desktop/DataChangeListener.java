package com.tencent.mtt.browser.desktop;

/**
 * Called by FrequentVisitManager after a fresh server response has been received and its cache
 * write attempted.
 */
public interface DataChangeListener {
    public void onDataChange(byte type); // type 0 默认，1 推荐
}
