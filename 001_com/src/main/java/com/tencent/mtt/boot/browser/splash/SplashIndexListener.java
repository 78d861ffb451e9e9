/*
 * Callback pair reporting that an item of a given integer type was shown or hidden.
 */
package com.tencent.mtt.boot.browser.splash;

public interface SplashIndexListener {
    public void onItemShown(int type);
    public void onItemHidden(int type);
}
