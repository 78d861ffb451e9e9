package com.tencent.mtt.boot.browser.splash;

/**
 * Told how unpacking the web splash's resources ended (SplashManager.unzipWebResource).
 */
public interface ViewPool {
    void onUnzipSuccess();

    void onUnzipFailed();
}
