package com.tencent.mtt.browser.layer;

/**
 * What a window hands a page to hear its loading; native pages (such as the home page) take it
 * and keep nothing.
 */
public interface PageClient {
}
